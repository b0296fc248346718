/*
 * Builds the paper tab for either role, chosen by userType_main2. A student gets a read-only list
 * of loaded pages; a tutor gets an editable list backed by Main2Activity.list1 and wires the
 * upload menu's buttons. Publishing runs in order: it checks the paper code flag and checks that
 * every page has an image. It then collects paper details in a dialog and uploads the images to
 * Storage. Next it writes pages and details to the database, saves them to the local SQLite stores
 * and records the new state in MainActivity's defaults. The fragment shares list1, the adapter,
 * the databases and the Firebase references with its host activity.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The paper tab. A student (userType_main2 0) reads the loaded pages of IntermediateActivity.list2.
 * A tutor (1) sets the pages of Main2Activity.list1 and publishes them from the upload menu.
 */
public class FragmentOne extends Fragment {

    /**
     * Kept as a field so the export and upload handlers can clear focus from the list before
     * reading page texts.
     */
    private ListView lv;
    private Main2Activity activity;
    private Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // requireNonNull fails at once if the fragment is not attached, and the cast requires the
        // host to be a Main2Activity.
        activity = (Main2Activity) Objects.requireNonNull(getActivity());
        context = getContext();
        lv = view.findViewById(R.id.listView_paper);
        // Students return here before any upload-menu listener is set.
        if (activity.userType_main2 == 0) {
            lv.setAdapter(new PaperListAdapter(context, IntermediateActivity.list2));
            return view;
        }
        // The tutor's adapter belongs to the activity, so rows added here and rows added by the
        // activity go into one list.
        lv.setAdapter(activity.tutorPaperListAdapter1);

        activity.fab_button_add.setOnClickListener(v -> {
            activity.uploadMenu.collapse();
            // A blank page, with every constructor argument null, is appended and shown by
            // notifying the shared adapter; it needs an image before the upload check below lets
            // publishing go ahead.
            Main2Activity.list1.add(new SampleView1(null, null, null));
            activity.tutorPaperListAdapter1.notifyDataSetChanged();
        });
        // Both document requests go through the activity so that its onActivityResult gets the
        // request codes 7000 (import the pages of a PDF) and 6500 (export the pages as a PDF).
        activity.findViewById(R.id.button_import_pdf).setOnClickListener(v -> {
            activity.uploadMenu.collapse();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            activity.startActivityForResult(intent, Main2Activity.OPEN_PDF_REQUEST_CODE);
        });
        activity.findViewById(R.id.button_export_pdf).setOnClickListener(v -> {
            activity.uploadMenu.collapse();
            // Row texts are stored when their field loses focus.
            lv.clearFocus();
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            // The suggested file name is the stored paper title plus .pdf, or paper.pdf when no
            // title is stored.
            intent.putExtra(Intent.EXTRA_TITLE, MainActivity.getDefaults("paperTitle", "paper", context) + ".pdf");
            activity.startActivityForResult(intent, 6500);
        });
        activity.fab_upload.setOnClickListener(v -> {
            activity.uploadMenu.collapse();
            lv.clearFocus();
            // Publishing needs a paper code first: any stored value other than "1", including the
            // default "0", blocks it and offers to create a room.
            if (!MainActivity.getDefaults("isPaperCodeTaken", "0", context).equals("1")) {
                final Snackbar snackbar = Snackbar.make(activity.rootLayout, "papercode is missing! looks like you haven't created Test room yet. please create an exam room first.", Snackbar.LENGTH_LONG);
                snackbar.setAction("CREATE NEW", view1 -> {
                    snackbar.dismiss();
                    // callOnClick runs the activity's create-new handler as if the button had been
                    // tapped.
                    activity.createNew.callOnClick();
                });
                snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorRed));
                snackbar.show();
                return;
            }
            // Every page is uploaded as an image, and a page without one could not be shown to
            // the student or opened again from the local stores, so publishing waits for it.
            for (int i = 0; i < Main2Activity.list1.size(); i++) {
                if (Main2Activity.list1.get(i).path == null) {
                    Snackbar.make(activity.rootLayout, "Page " + (i + 1) + " has no image ! add one or delete the page.", Snackbar.LENGTH_LONG).show();
                    return;
                }
            }
            askPaperDetails();
        });
        return view;
    }

    private void askPaperDetails() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_paper_details, null);
        // The order matters: publish reads fields[0] to fields[3] as duration, positive marks,
        // negative marks and total questions.
        final EditText[] fields = {dialogView.findViewById(R.id.editText_duration), dialogView.findViewById(R.id.editText_positiveMarks),
                dialogView.findViewById(R.id.editText_negativeMarks), dialogView.findViewById(R.id.editText_totalQuestions)};
        final Spinner questionType = dialogView.findViewById(R.id.spinner_questionType);
        final Spinner noOfOptions = dialogView.findViewById(R.id.spinner_noOfOptions);
        final CheckBox showResponses = dialogView.findViewById(R.id.checkbox_showResponses);
        // options 2 to 5, starting at 4
        noOfOptions.setSelection(2);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Paper details").setView(dialogView).setNegativeButton("CANCEL", null);
        builder.setPositiveButton("PUBLISH", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button dismisses the dialog before this runs, so a failed check
                // must show a fresh dialog; only the first empty field is flagged.
                for (EditText field : fields) {
                    if (field.getText().toString().isEmpty()) {
                        // Same re-show as the paper code dialog: the view moves to a new dialog
                        // so the typed values survive.
                        if (dialogView.getParent() != null)
                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                        builder.setView(dialogView).create().show();
                        field.setError("field is required");
                        field.requestFocus();
                        return;
                    }
                }
                // The option count is the spinner position plus 2, so position 2 gives 4 options;
                // the checkbox becomes show as 1 or 0.
                publish(fields[0].getText().toString(), fields[1].getText().toString(), fields[2].getText().toString(),
                        fields[3].getText().toString(), questionType.getSelectedItemPosition(),
                        noOfOptions.getSelectedItemPosition() + 2, showResponses.isChecked() ? 1 : 0);
            }
        });
        builder.create().show();
    }

    /**
     * Uploads page i's image as <userId>/<paperCode>/<i>photo, writes the pages under
     * <paperCode>/papers link/<i>th page and the details under <paperCode>/paperDetails, saves
     * the pages locally and moves on to the answer key.
     */
    private void publish(String duration, String positiveMarks, String negativeMarks, String totalQuestions,
                         int qType, int nOption, int show) {
        // The progress dialog cannot be cancelled, so the screen waits until the uploads finish or
        // fail.
        View progressView = getLayoutInflater().inflate(R.layout.progressbar, null);
        ((TextView) progressView.findViewById(R.id.tv_progress)).setText("publishing paper, please wait...");
        final AlertDialog progress = new AlertDialog.Builder(context).setView(progressView).setCancelable(false).create();
        progress.show();
        // pages refers to list1 itself, not a copy; the callbacks below read it when the uploads
        // finish.
        final ArrayList<SampleView1> pages = Main2Activity.list1;
        // "null" and "MockTest" are the fallbacks used as key and title when nothing is stored.
        final String paperCode = MainActivity.getDefaults("paperCode", "null", context);
        final String paperTitle = MainActivity.getDefaults("paperTitle", "MockTest", context);
        // The date is day/month/year, formatted for the device locale, and is stored both remotely
        // and locally.
        final String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        List<Task<Uri>> uploads = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Each image's storage name comes from its page position, so page 0 goes to
            // <paperCode>/0photo.
            final StorageReference ref = activity.mStorageRef.child(paperCode).child(i + "photo");
            // continueWithTask turns each upload into a task for its download URL and rethrows the
            // upload's exception, so a failed upload also fails the URL task.
            uploads.add(ref.putFile(Uri.fromFile(new File(pages.get(i).path))).continueWithTask(task -> {
                if (!task.isSuccessful()) throw task.getException();
                return ref.getDownloadUrl();
            }));
        }
        // whenAllSuccess gives results in the order of the input tasks, so urls.get(i) belongs to
        // page i. If any task fails, only the failure listener runs, and nothing is written to the
        // database, the local stores or the defaults.
        Tasks.<Uri>whenAllSuccess(uploads).addOnSuccessListener(urls -> {
            DatabaseReference paperRef = activity.databaseRef.child(paperCode);
            for (int i = 0; i < pages.size(); i++) {
                // Keys follow the index, as in "0th page" and "1th page", not English ordinals.
                DatabaseReference pageRef = paperRef.child("papers link").child(i + "th page");
                // The setValue writes are not awaited; the code moves on while they complete in
                // the background.
                pageRef.child("text").setValue(pages.get(i).text);
                pageRef.child("link").setValue(urls.get(i).toString());
            }
            DatabaseReference details = paperRef.child("paperDetails");
            details.child("duration").setValue(duration);
            details.child("positiveMarks").setValue(positiveMarks);
            details.child("negativeMarks").setValue(negativeMarks);
            details.child("totalQuestions").setValue(totalQuestions);
            // Numeric settings are stored as strings, like every other detail here.
            details.child("QType").setValue(String.valueOf(qType));
            details.child("NOption").setValue(String.valueOf(nOption));
            details.child("show").setValue(String.valueOf(show));
            details.child("paperTitle").setValue(paperTitle);
            details.child("paperDate").setValue(date);

            // The saved papers: rows start..end-1 of the task list, indexed by the next paper
            // index. The live slot that holds this room's code keeps exactly these pages.
            int start = (int) activity.databaseTaskList.getProfilesCount();
            for (int i = 0; i < pages.size(); i++)
                activity.databaseTaskList.insertData(start + i, pages.get(i).text, pages.get(i).path);
            // The new paper's index is the current count of papers, 4 when indices 0 to 3 exist,
            // and the first page's image path becomes its thumbnail.
            activity.databaseIndexCount.insertData((int) activity.databaseIndexCount.getProfilesCount(), paperTitle, date,
                    start, start + pages.size(), pages.get(0).path);
            DatabaseHelper slot = null;
            // The paper code is matched against the three stored room codes in order; the first
            // match picks the live-slot store to rewrite, and no match leaves all three unchanged.
            if (paperCode.equals(MainActivity.getDefaults("paperCode1", "", context))) slot = activity.databaseHelper;
            else if (paperCode.equals(MainActivity.getDefaults("paperCode2", "", context))) slot = activity.databaseHelper1;
            else if (paperCode.equals(MainActivity.getDefaults("paperCode3", "", context))) slot = activity.databaseHelper2;
            if (slot != null) {
                // Clearing first lets pages be inserted again from page 0, because insertData
                // rejects a page number that already exists.
                slot.deleteAll();
                for (int i = 0; i < pages.size(); i++)
                    slot.insertData(i, pages.get(i).text, pages.get(i).path);
            }

            // The defaults are set only on this success path and after the local writes, so a
            // failed upload leaves the previous flags in place.
            MainActivity.setDefaults("totalQuestions", totalQuestions, context);
            MainActivity.setDefaults("isPaperReady", "1", context);
            MainActivity.setDefaults("isReady", "1", context);
            MainActivity.setDefaults("paperDate", date, context);
            MainActivity.setDefaults("imagePickerClickable", "false", context);
            MainActivity.setDefaults("attended", "0", context);
            // These statics carry the question type and option count to other screens without
            // another database read.
            Main2Activity.QuestionType = qType;
            Main2Activity.NoOfOption = nOption;
            progress.dismiss();
            activity.replaceFragment();
        }).addOnFailureListener(e -> {
            progress.dismiss();
            Snackbar.make(activity.rootLayout, "Failed to publish ! " + e, Snackbar.LENGTH_LONG).show();
        });
    }
}
