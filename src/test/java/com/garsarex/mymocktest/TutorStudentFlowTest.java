/*
 * Drives the tutor and student screens under Robolectric from start to finish, checking what the
 * screens show and what is stored at database paths read back through ExtrasSteps. The main test
 * must run in order: a room must exist (isPaperCodeTaken becomes "1") before pages are added. The
 * details dialog must be filled before the answer key page appears. The key must be submitted
 * before the student can look the paper up by tutor id and paper code. The click and tick helpers
 * press their buttons and then call idle before returning. Every id, paper code and image name
 * carries this instance's stamp, and the prefixes differ per test, so one test's paths never match
 * another's.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.changesWhenBound;
import static com.garsarex.mymocktest.ExtrasSteps.idle;
import static com.garsarex.mymocktest.ExtrasSteps.read;
import static com.garsarex.mymocktest.ExtrasSteps.signIn;
import static com.garsarex.mymocktest.ExtrasSteps.tutor;
import static com.garsarex.mymocktest.ExtrasSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/** A tutor sets, publishes and submits a two-page paper; a student then sits it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TutorStudentFlowTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own stamp, taken from
     * nanoTime when the instance is built.
     */
    private final String stamp = String.valueOf(System.nanoTime());

    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        ExtrasSteps.forgetEarlierSnackbars();
    }

    @Test
    public void tutorPublishesAndStudentSitsThePaper() throws Exception {
        String tutorId = "1T" + stamp, paperCode = "P" + stamp;
        Main2Activity tutor = tutor(tutorId);

        // create a room
        tutor.createNew.callOnClick();
        Dialog roomDialog = ShadowDialog.getLatestDialog();
        ((EditText) roomDialog.findViewById(R.id.editText_paperCode)).setText(paperCode + ".1");
        ((EditText) roomDialog.findViewById(R.id.editText_paperTitle)).setText("Algebra");
        // The ".1" suffix puts a dot in the code, so the dialog rejects it with the error asserted
        // below and stays open for the corrected code.
        click(roomDialog, DialogInterface.BUTTON_POSITIVE);                // a code the database can't name
        // The dialog is looked up again after the rejected submit, and it must still be showing.
        roomDialog = ShadowDialog.getLatestDialog();
        assertTrue(roomDialog.isShowing());
        EditText code = roomDialog.findViewById(R.id.editText_paperCode);
        assertEquals("Papercode can't contain '.', '#', '$', '[' or ']' !", String.valueOf(code.getError()));
        code.setText(paperCode);
        click(roomDialog, DialogInterface.BUTTON_POSITIVE);
        // Room creation completes later; the flag becoming "1" in the defaults marks success,
        // after which the pager must be on page 1.
        waitFor(() -> MainActivity.getDefaults("isPaperCodeTaken", "0", tutor).equals("1"));
        assertEquals(1, tutor.viewPager.getCurrentItem());

        // two pages: the placeholder and one added, each with a scanned image and a text
        tutor.fab_button_add.performClick();
        for (int i = 0; i < 2; i++) {
            // The loop index doubles as the request code, 0 then 1, and each result hands over a
            // fresh 60 by 80 JPEG as the scanned page.
            Intent scanned = new Intent().putExtra("scannedResult", Uri.fromFile(jpeg(tutor, "page" + i)));
            tutor.onActivityResult(i, Activity.RESULT_OK, scanned);
        }
        ListView pagesList = tutor.findViewById(R.id.listView_paper);
        waitFor(() -> pagesList.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // the adapter renumbers each row's field with the row position, so it is found through the row's holder
            EditText question = ((TutorPaperListAdapter.MyViewHolder1) pagesList.getChildAt(i).getTag()).editText;
            question.requestFocus();
            question.setText("Question " + (i + 1));
        }

        // publish with details: 30 min, 2 marks, 0.5 off, 2 questions, single correct, 4 options
        tutor.fab_upload.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        String[] values = {"30", "2", "0.5", "2"};
        int[] ids = {R.id.editText_duration, R.id.editText_positiveMarks, R.id.editText_negativeMarks, R.id.editText_totalQuestions};
        for (int i = 0; i < 4; i++) ((EditText) details.findViewById(ids[i])).setText(values[i]);
        ((Spinner) details.findViewById(R.id.spinner_questionType)).setSelection(0);
        click(details, DialogInterface.BUTTON_POSITIVE);
        // Publishing moves the pager to index 2; by then the text typed into the second row is in
        // list1 and totalQuestions is stored.
        waitFor(() -> tutor.viewPager.getCurrentItem() == 2);
        assertEquals("Question 2", Main2Activity.list1.get(1).text);
        assertEquals("2", read("userData/tutors/" + tutorId + "/" + paperCode + "/paperDetails/totalQuestions"));
        // Only the scheme of the stored link is checked: it must name a local file.
        assertTrue(read("userData/tutors/" + tutorId + "/" + paperCode + "/papers link/1th page/link").startsWith("file:"));

        // answer key: A for both questions, then submit and choose "later"
        FragmentTwo answers = (FragmentTwo) tutor.pagerAdapter.instantiateItem(tutor.viewPager, 2);
        waitFor(() -> answers.lv.getChildCount() == 2);   // the rows are on screen beside the banner
        // Ticking rb1 in both rows must store "A" for each question; question 2's entry is read
        // back below.
        tick(answers.lv, R.id.rb1);
        answers.view.findViewById(R.id.button_submit).performClick();
        // The negative button of the submit confirmation is the "later" choice.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // "later" opens the live paper from its slot's local pages
        waitFor(() -> Main2Activity.list1.size() == 2 && "Question 2".equals(Main2Activity.list1.get(1).text));
        assertEquals("A", read("userData/tutors/" + tutorId + "/" + paperCode + "/tutorAnswers/2"));

        GridView grid = tutor.findViewById(R.id.gridView_creations);
        // The first card in the creations grid must be the paper just published, with its title,
        // the live flag and a thumbnail bitmap.
        SampleView4 card = (SampleView4) grid.getAdapter().getItem(0);
        assertEquals("Algebra", card.paperTitle);
        assertTrue(card.live);
        assertNotNull(card.bitmap);

        DrawerLayout drawer = tutor.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer settled before the menu action runs.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = tutor.findViewById(R.id.nav_view);
        // Choosing the ongoing-tests item must reveal the nav_paper1 entry, titled with the room's
        // title.
        nav.getMenu().performIdentifierAction(R.id.nav_testsOngoing, 0);
        assertTrue(nav.getMenu().findItem(R.id.nav_paper1).isVisible());
        assertEquals("Algebra", nav.getMenu().findItem(R.id.nav_paper1).getTitle().toString());

        // the student enters the ids, agrees and starts
        String studentId = "0S" + stamp;
        signIn("student" + stamp + "@mail.example", "0", studentId);
        // Both link fields are cleared so no ids from an earlier link carry over; the ids are
        // typed into the dialog fetched next instead.
        SplashScreenActivity.testIdFromLink = null;
        SplashScreenActivity.paperCodeFromLink = null;
        IntermediateActivity intermediate = Robolectric.buildActivity(IntermediateActivity.class).setup().get();
        Dialog ids2 = ShadowDialog.getLatestDialog();
        ((EditText) ids2.findViewById(R.id.editText_tutorId)).setText(tutorId);
        ((EditText) ids2.findViewById(R.id.editText_paperId)).setText(paperCode);
        click(ids2, DialogInterface.BUTTON_POSITIVE);
        TextView totalQ = intermediate.findViewById(R.id.tv_totalQ_student);
        // The paper has loaded once the total-questions label ends in 2 and list2 holds both
        // pages.
        waitFor(() -> totalQ.getText().toString().endsWith("2") && IntermediateActivity.list2.size() == 2);
        ListView instructions = intermediate.findViewById(R.id.listView_testInstructions);
        waitFor(() -> instructions.getChildCount() > 0);
        intermediate.findViewById(R.id.checkbox_agree).performClick();
        intermediate.findViewById(R.id.button_startTestStudent).performClick();
        // Starting the test only records the intent; it is replayed below to build the student's
        // Main2Activity.
        Intent start = shadowOf(intermediate).getNextStartedActivity();

        Main2Activity student = Robolectric.buildActivity(Main2Activity.class, start).setup().get();
        ListView paper = student.findViewById(R.id.listView_paper);
        assertEquals(2, paper.getAdapter().getCount());
        assertEquals("Question 1", ((SampleView) paper.getAdapter().getItem(0)).text);
        waitFor(() -> paper.getChildCount() == 2);
        assertEquals(0, changesWhenBound(paper));
        // Row 1 is the second page, whose image was scanned in the loop above.
        ImageView photo = paper.getChildAt(1).findViewById(R.id.photoView);
        waitFor(() -> photo.getDrawable() != null);   // Glide loaded the stored image's url

        // Page 1 of the student's pager is the response sheet, which is the FragmentTwo fetched
        // next.
        student.viewPager.setCurrentItem(1);
        FragmentTwo responses = (FragmentTwo) student.pagerAdapter2.instantiateItem(student.viewPager, 1);
        waitFor(() -> responses.lv.getChildCount() == 2);
        // Ticking rb2 in both rows records "B"; question 1 is read back from the student's answers
        // under the tutor's paper.
        tick(responses.lv, R.id.rb2);
        assertEquals("B", read("userData/tutors/" + tutorId + "/" + paperCode + "/studentAnswers/" + studentId + "/1"));

        responses.view.findViewById(R.id.button_submit).performClick();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);   // FINISH
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);   // Check Responses
        // The Check Responses choice must start DatabaseActivity.
        Intent result = shadowOf(student).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void uploadMenuRefusesPublishingWithoutRoomAndAsksForPdfDocuments() {
        Main2Activity tutor = tutor("1N" + stamp);
        // The latest dialog before the click is kept so the assertion can show that no new dialog
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tutor.fab_upload.performClick();
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        // With no paper code set, the upload button shows a snackbar starting "papercode is
        // missing" instead of the details dialog.
        TextView snack = tutor.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("papercode is missing"));

        // the menu's PDF buttons ask for a document with the requests the activity handles
        tutor.findViewById(R.id.button_import_pdf).performClick();
        ShadowActivity.IntentForResult open = shadowOf(tutor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(7000, open.requestCode);
        tutor.findViewById(R.id.button_export_pdf).performClick();
        ShadowActivity.IntentForResult create = shadowOf(tutor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(6500, create.requestCode);
    }

    @Test
    public void deletingPagesMovesTheLaterServerPagesDown() {
        // pages is the path of the published pages, whose keys run "0th page", "1th page", "2th
        // page" as written below.
        String tutorId = "1D" + stamp, pages = "userData/tutors/" + tutorId + "/D" + stamp + "/papers link";
        Main2Activity tutor = tutor(tutorId);
        // The room is marked as created directly in the defaults, skipping the room dialog.
        MainActivity.setDefaults("isPaperCodeTaken", "1", tutor);
        MainActivity.setDefaults("paperCode", "D" + stamp, tutor);
        // list1 is static, so it is cleared of any pages an earlier test left in it.
        Main2Activity.list1.clear();
        for (int i = 0; i < 3; i++) {
            ExtrasSteps.put(pages + "/" + i + "th page/text", "Q" + (i + 1));   // as published
            Main2Activity.list1.add(new SampleView1("Q" + (i + 1), null, null));
        }
        tutor.tutorPaperListAdapter1.notifyDataSetChanged();
        ListView list = tutor.findViewById(R.id.listView_paper);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(0, changesWhenBound(list));

        // Trace: 0:Q1, 1:Q2, 2:Q3; deleting row 1 leaves 0:Q1, 1:Q3; deleting row 1 again leaves
        // 0:Q1, which is exactly what the read below expects.
        for (int left = 2; left > 0; left--) {   // the middle page, then the one that took its place
            list.getChildAt(1).findViewById(R.id.imageView_tutor_add).performLongClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The shadow exposes the popup's listener, so the delete item is chosen without the
            // menu being shown.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_deletePage));
            // left is copied into an effectively final local so the lambda can capture it.
            int rows = left;
            waitFor(() -> list.getChildCount() == rows);
        }
        assertEquals("{0th page={text=Q1}}", read(pages));
    }

    /** Clicks the given option of every answer row. */
    private void tick(ListView list, int rb) {
        // getView with no recycled view builds a fresh row for each position, including rows not
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            list.getAdapter().getView(i, null, list).findViewById(rb).performClick();
        idle();
    }

    /**
     * Writes a blank 60 by 80 ARGB image as a quality-80 JPEG into the app's external Images
     * folder, with the stamp in its name.
     */
    private File jpeg(Activity activity, String name) throws Exception {
        File file = new File(activity.getExternalFilesDir("Images"), name + stamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /**
     * Dialogs may be AndroidX or platform AlertDialogs, whose getButton methods sit on unrelated
     * classes, hence the two casts; any other dialog throws ClassCastException.
     */
    private static void click(Dialog dialog, int which) {
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }
}
