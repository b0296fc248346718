/*
 * Turns paper pages and result lists into A4 PDFs with OpenPDF; openDocument starts each document
 * and addPage lays out one question per page. createPDFiText reads a saved paper's header and page
 * range from DatabaseIndexCount and its pages from DatabaseTaskList. exportListToPDF takes its
 * pages straight from a list. Both write to a content URI chosen by the caller and report through
 * a Snackbar. createResultListPdf writes a table to a timestamped file of its own and opens a
 * share chooser for it.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Writes PDFs with OpenPDF: a saved paper (creations grid, request 6000), the pages being set
 * (set-paper tab, request 6500) and a results list (results screen, premium only).
 */
public class PdfMaker {
    /**
     * Supplies the content resolver, the database helpers, the files folder and the chooser
     * launch.
     */
    private final Context context;

    public PdfMaker(Context context) {
        this.context = context;
    }

    /** The saved paper at DatabaseIndexCount row index: header, then one PDF page per paper page. */
    public void createPDFiText(int index, String instituteName, View rootLayout, Uri uri) {
        // Fresh helpers are opened for each call and closed in finally, whether or not writing
        // succeeds.
        DatabaseIndexCount databaseIndexCount = new DatabaseIndexCount(context);
        DatabaseTaskList databaseTaskList = new DatabaseTaskList(context);
        try {
            // Any exception from opening the stream, reading an image or writing ends in the catch
            // and is shown with its message.
            Document document = openDocument(context.getContentResolver().openOutputStream(uri));
            Paragraph institute = new Paragraph(instituteName, new Font(Font.HELVETICA, 20, Font.BOLD));
            institute.setAlignment(Element.ALIGN_CENTER);
            document.add(institute);
            document.add(new Paragraph("Paper : " + databaseIndexCount.getTitle(index)));
            document.add(new Paragraph("Date : " + databaseIndexCount.getDate(index)));
            // Question numbers restart at 1 for each paper: start 12 and end 15 print Q1 to Q3
            // from task rows 12 to 14.
            int start = databaseIndexCount.getStartIndex(index);
            // The end index is exclusive, as in Main2Activity's loops over a paper's pages.
            for (int j = start; j < databaseIndexCount.getEndIndex(index); j++) {
                addPage(document, j - start + 1, databaseTaskList.getTextData(j), databaseTaskList.getPath(j));
            }
            // Closing writes out the PDF and closes the stream with it; the success message is
            // shown only after this call returns.
            document.close();
            Snackbar.make(rootLayout, "PDF saved successfully", Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            Snackbar.make(rootLayout, "Couldn't save PDF ! " + e.getMessage(), Snackbar.LENGTH_LONG).show();
        } finally {
            databaseIndexCount.close();
            databaseTaskList.close();
        }
    }

    /** The pages being set, image and question text each, one PDF page per paper page. */
    public void exportListToPDF(ArrayList<SampleView1> list, Uri uri, View view) {
        try {
            Document document = openDocument(context.getContentResolver().openOutputStream(uri));
            // Numbering follows list order, starting at Q1.
            for (int i = 0; i < list.size(); i++) {
                addPage(document, i + 1, list.get(i).text, list.get(i).path);
            }
            document.close();
            Snackbar.make(view, "PDF saved successfully", Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            Snackbar.make(view, "Couldn't save PDF ! " + e.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The students' marks under a header, saved in the app's external files folder and shared
     * through the app's FileProvider.
     */
    public void createResultListPdf(ArrayList<AnswerList> list, String paperTitle, String instituteName,
                                    String paperDate, String userMail, float totalMarks) {
        // The timestamp is accurate to the second and keeps file names apart for exports made in
        // different seconds.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // getExternalFilesDir(null) is the app's own external folder, which needs no storage
        // permission.
        File folder = new File(context.getExternalFilesDir(null), "Results");
        File file = new File(folder, "results_" + timeStamp + ".pdf");
        try {
            // Goes on when the folder exists or can be made; otherwise it throws, so the catch
            // reports the failure.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can't create folder " + folder);
            }
            Document document = openDocument(new FileOutputStream(file));
            Paragraph institute = new Paragraph(instituteName, new Font(Font.HELVETICA, 20, Font.BOLD));
            institute.setAlignment(Element.ALIGN_CENTER);
            document.add(institute);
            document.add(new Paragraph("Paper : " + paperTitle));
            document.add(new Paragraph("Date : " + paperDate));
            document.add(new Paragraph("Tutor : " + userMail));
            document.add(new Paragraph(" "));
            // Relative widths 1:4:5:3 split the table into 13 parts, so the Mail column gets 5/13
            // of a table that spans the full text width.
            PdfPTable table = new PdfPTable(new float[]{1, 4, 5, 3});
            table.setWidthPercentage(100);
            table.addCell("No.");
            table.addCell("Name");
            table.addCell("Mail");
            table.addCell("Marks");
            for (int i = 0; i < list.size(); i++) {
                AnswerList row = list.get(i);
                table.addCell(String.valueOf(i + 1));
                table.addCell(row.name);
                table.addCell(row.email);
                // Marks have two decimals in the device locale: 7.5 of 10 prints as "7.50 /
                // 10.00", with the locale's decimal separator.
                table.addCell(String.format(Locale.getDefault(), "%.2f / %.2f", row.marks, totalMarks));
            }
            document.add(table);
            document.close();

            // The authority must match a FileProvider declared as <package>.provider whose paths
            // cover the Results folder; otherwise getUriForFile throws and the catch reports it.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Share results PDF"));
        } catch (Exception e) {
            Toast.makeText(context, "Couldn't create PDF ! " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** An A4 document writing to out; closing the document closes out. */
    private Document openDocument(OutputStream out) throws DocumentException {
        // A4 with the library's default margins, which addPage subtracts when it sizes images.
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, out);
        document.open();
        return document;
    }

    /** One paper page per PDF page (the first under any header): number and question text, then the image fitted to the page. */
    private void addPage(Document document, int pageNo, String text, String path) throws DocumentException, IOException {
        // The first page stays on the current PDF page so that it follows any header; each later
        // page starts a new one.
        if (pageNo > 1) {
            document.newPage();
        }
        // Null text prints only the number, as "Q2. ".
        document.add(new Paragraph("Q" + pageNo + ". " + (text == null ? "" : text)));
        // A page without an image gets only its text line.
        if (path != null) {
            Image image = Image.getInstance(path);
            // The image must fit within the text area less 150 points kept for the question line
            // above it; scaleToFit keeps the aspect ratio.
            image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
                    document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin() - 150);
            document.add(image);
        }
    }
}
