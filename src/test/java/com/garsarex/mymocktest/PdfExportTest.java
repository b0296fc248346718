/*
 * Drives both PDF export paths of Main2Activity under Robolectric and reads the written files
 * back. Each test uses its own tutor, whose id carries a per-instance nanosecond stamp. The grid
 * path fills the local task and index tables and calls makePdf, which opens the create-document
 * picker. The test then answers the picker by hand through onActivityResult, giving a file Uri in
 * the cache dir. The set-paper path fills the static page list and answers with its own request
 * code directly.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.idle;
import static com.garsarex.mymocktest.ExtrasSteps.pdfText;
import static com.garsarex.mymocktest.ExtrasSteps.png;
import static com.garsarex.mymocktest.ExtrasSteps.tutor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The paper PDFs of the creations grid (request 6000) and of the set-paper tab (request 6500). */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {

    /**
     * Nanosecond stamp added to the tutor id so each test instance works on its own tutor.
     */
    private final String stamp = String.valueOf(System.nanoTime());

    /**
     * Clears snackbars left by earlier tests, so the lookup of snackbar_text further down finds
     * the one raised here.
     */
    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        ExtrasSteps.forgetEarlierSnackbars();
    }

    @Test
    public void savedPaperExportsWithHeaderPagesAndImages() throws Exception {
        Main2Activity tutor = tutor("1P" + stamp);
        File image = png(tutor.getCacheDir(), "page");
        // One task has an image path and one has none, so pages are drawn both with and without a
        // picture.
        tutor.databaseTaskList.insertData(0, "What is 2+2?", image.getPath());
        tutor.databaseTaskList.insertData(1, "Name a prime", null);
        // The index row gives the title and date that the header text is checked for.
        tutor.databaseIndexCount.insertData(0, "Algebra", "01/02/2024", 0, 2, image.getPath());
        MainActivity.setDefaults("instituteName", "Hill School", tutor);

        // makePdf only starts the document picker; nothing is written until a result arrives.
        tutor.makePdf(0);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(tutor).getNextStartedActivityForResult().intent.getAction());
        File out = new File(tutor.getCacheDir(), "paper.pdf");
        // Stands in for the picker's reply: same request code, RESULT_OK and a file Uri, so the
        // activity writes straight into out.
        tutor.onActivityResult(6000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // Runs queued main-looper work so the write and the snackbar are done before the file is
        // read.
        idle();

        String text = pdfText(out, 2);
        for (String s : new String[]{"Hill School", "Algebra", "01/02/2024", "Q1. What is 2+2?", "Q2. Name a prime"})
            assertTrue(s + " in " + text, text.contains(s));
        PdfReader reader = new PdfReader(out.getPath());
        // The text checks can't see images, so a non-null XObject dictionary on page 1 is taken as
        // proof that an image was embedded.
        assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
        reader.close();
        TextView snack = tutor.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("PDF saved successfully", snack.getText().toString());
    }

    @Test
    public void pagesBeingSetExportToPdf() throws Exception {
        Main2Activity tutor = tutor("1Q" + stamp);
        // list1 is static and outlives a single test, so it is emptied before the two pages are
        // added.
        Main2Activity.list1.clear();
        Main2Activity.list1.add(new SampleView1("First page text", null, png(tutor.getCacheDir(), "p1").getPath()));
        Main2Activity.list1.add(new SampleView1("Second page text", null, null));
        File out = new File(tutor.getCacheDir(), "pages.pdf");
        tutor.onActivityResult(6500, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));

        String text = pdfText(out, 2);
        assertTrue(text, text.contains("Q1. First page text") && text.contains("Q2. Second page text"));
    }
}
