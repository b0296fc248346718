/*
 * Tests ResultActivity against paper data written to the database under
 * userData/tutors/<tutor>/<paper>/. The details, key and student helpers write the paper settings,
 * the tutor's answers and each student's profile and answers. open signs the tutor in, starts the
 * activity with the paper code and title extras, and waits for the expected rows. calculate taps a
 * row, presses the calculate button in the answer dialog and returns the marks view. Tests cover
 * mark arithmetic, live updates, sorting by marks and the premium gate on the results PDF.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.idle;
import static com.garsarex.mymocktest.ExtrasSteps.pdfText;
import static com.garsarex.mymocktest.ExtrasSteps.put;
import static com.garsarex.mymocktest.ExtrasSteps.read;
import static com.garsarex.mymocktest.ExtrasSteps.signIn;
import static com.garsarex.mymocktest.ExtrasSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** The tutor's results screen: marks of each student, sort by marks, and the premium-only results PDF. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private final String stamp = String.valueOf(System.nanoTime());
    /**
     * Every database path a test writes sits under paper, which the stamp makes unique per test
     * instance.
     */
    private final String tutorId = "1R" + stamp, paper = "userData/tutors/" + tutorId + "/C" + stamp + "/";

    @Test
    public void marksAreCalculatedShownAndStored() {
        // Single-answer type, +4 right, -1 wrong, three questions: the maximum is 3 × 4 = 12.
        details("0", "4", "1", "3");
        key("1", "A", "2", "B", "3", "C");
        // Answers q1 right (A), q2 wrong (C instead of B) and leaves q3 blank.
        String sid = student("Asha", "1", "A", "2", "C");
        ResultActivity results = open(1);

        TextView card = calculate(results, 0);
        assertEquals("3.00/12.00", card.getText().toString());   // 1 right (+4), 1 wrong (-1), 1 left
        // The calculated marks are also stored under checkedStudentsId for the student, read back
        // as "3.0".
        assertEquals("3.0", read(paper + "checkedStudentsId/" + sid));
    }

    @Test
    public void listKeyAndAnswersFollowChangesWithoutRepeatingRows() {
        details("0", "4", "1", "3");
        key("1", "A", "2", "B", "3", "C");
        String sid = student("Asha", "1", "A");
        ResultActivity results = open(1);
        // Baseline taken before any data changes, so repeated row binding would show up as a
        // nonzero count.
        assertEquals(0, ExtrasSteps.changesWhenBound(results.findViewById(R.id.listView_answers)));

        // Writes made while the activity is open must reach its listeners without adding duplicate
        // rows.
        put(paper + "studentAnswers/" + sid + "/2", "B");       // Asha answers on while the list is open
        student("Bina", "1", "C");                               // and Bina submits
        // Bina's submission adds exactly one row, and Asha's new answer adds none: two students.
        assertEquals(2, results.list.size());
        put(paper + "tutorAnswers/3", "D");                      // the tutor mends the key
        // Changing an existing key entry keeps three key rows instead of appending a fourth.
        assertEquals(3, results.lv_tutorResponse.getAdapter().getCount());

        // Asha now has q1 A and q2 B right and q3 blank: 4 + 4 = 8 of 12.
        assertEquals("8.00/12.00", calculate(results, 0).getText().toString());
        put(paper + "studentAnswers/" + sid + "/3", "D");       // after her answers were opened
        // The answer written after the dialog was opened must not grow studentList.
        assertEquals(2, results.studentList.size());
        // q3 = D now matches the mended key, so all three are right: 3 × 4 = 12.
        assertEquals("12.00/12.00", calculate(results, 0).getText().toString());
    }

    @Test
    public void partialMarksAndSortPutsTheTopStudentFirstWithAStar() {
        // Multi-correct type, +4 right, -1 wrong, two questions: the maximum is 2 × 4 = 8.
        details("1", "4", "1", "2");
        key("1", "A,C", "2", "B");
        student("Amir", "1", "A,B");                // a wrong option: 0 - 1
        student("Bina", "1", "A", "2", "B");          // half of q1 (2) + q2 (4)
        ResultActivity results = open(2);

        assertEquals("-1.00/8.00", calculate(results, 0).getText().toString());
        assertEquals("6.00/8.00", calculate(results, 1).getText().toString());

        Toolbar toolbar = results.findViewById(R.id.toolbar);
        // The sort popup opens from the action view of the reset toolbar item, not from the item
        // itself.
        toolbar.getMenu().findItem(R.id.app_bar_list_reset).getActionView().performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_sort_byMarks, 0);
        assertEquals("Bina", results.list.get(0).name);
        // After sorting, the top scorer gets the star badge and the next row a green check.
        assertEquals(R.drawable.ic_badge_star, results.list.get(0).image);
        assertEquals(R.drawable.ic_check_circle_green_24dp, results.list.get(1).image);
    }

    @Test
    public void premiumTutorSharesTheResultsListAsPdf() throws Exception {
        // Premium and institute name go into app-wide preferences before the activity reads them.
        MainActivity.setDefaultsBool("isPremium", true, RuntimeEnvironment.getApplication());
        MainActivity.setDefaults("instituteName", "Hill School", RuntimeEnvironment.getApplication());
        details("0", "2", "0", "5");
        String sid = student("Dana", "1", "A");
        // A stored mark of 7 is shown in the PDF against the maximum of 2 × 5 = 10.
        put(paper + "checkedStudentsId/" + sid, 7f);
        ResultActivity results = open(1);

        shadowOf(results).clickMenuItem(R.id.action_export_listAsPdf);
        Intent chooser = shadowOf(results).getNextStartedActivity();
        // The export starts a chooser; the send intent carrying the PDF is wrapped in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        String name = ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        // The PDF is read from the Results folder of the app's external files dir, named by the
        // shared Uri's last segment.
        String text = pdfText(new File(new File(results.getExternalFilesDir(null), "Results"), name), 1);
        for (String s : new String[]{"Hill School", "Paper : Statistics", "01/02/2024", tutorId + "@mail.example", "Dana", "7.00 / 10.00"})
            assertTrue(s + " in " + text, text.contains(s));
    }

    @Test
    public void resultsPdfIsRefusedWithoutPremium() {
        MainActivity.setDefaultsBool("isPremium", false, RuntimeEnvironment.getApplication());
        details("0", "2", "0", "5");
        // No student has answered, so open waits for zero rows.
        ResultActivity results = open(0);

        shadowOf(results).clickMenuItem(R.id.action_export_listAsPdf);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try Premium !", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Without premium only the dialog appears; no share chooser is started.
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    /**
     * All values are written as strings.
     */
    private void details(String qType, String positive, String negative, String total) {
        put(paper + "paperDetails/QType", qType);
        put(paper + "paperDetails/positiveMarks", positive);
        put(paper + "paperDetails/negativeMarks", negative);
        put(paper + "paperDetails/totalQuestions", total);
        put(paper + "paperDetails/paperDate", "01/02/2024");
    }

    private void key(String... answers) {
        // Arguments alternate question number and answer, so an odd count would overrun the array.
        for (int i = 0; i < answers.length; i += 2) put(paper + "tutorAnswers/" + answers[i], answers[i + 1]);
    }

    /** A student with a name, a mail and answers; ids sort by name. */
    private String student(String name, String... answers) {
        // Prefix "0" before the name makes ids order by name; the stamp keeps them unique.
        String sid = "0" + name + stamp;
        put("userData/students/" + sid + "/name", name);
        put("userData/students/" + sid + "/mail", name + "@mail.example");
        for (int i = 0; i < answers.length; i += 2) put(paper + "studentAnswers/" + sid + "/" + answers[i], answers[i + 1]);
        return sid;
    }

    private ResultActivity open(int students) {
        // Signs in with type "1" under tutorId; the derived mail is what the PDF header is checked
        // for.
        signIn(tutorId + "@mail.example", "1", tutorId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("paperCodePassed", "C" + stamp).putExtra("paperTitlePassed", "Statistics");
        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ListView lv = results.findViewById(R.id.listView_answers);
        waitFor(() -> results.list.size() == students && lv.getChildCount() == students);   // rows on screen beside the banner
        return results;
    }

    /** Opens the student's answers at row, calculates, and returns the marks card's marks. */
    private TextView calculate(ResultActivity results, int row) {
        ListView lv = results.findViewById(R.id.listView_answers);
        // idle lets the answer dialog open before its button is looked up; the second idle lets
        // the marks card fill in.
        shadowOf(lv).performItemClick(row);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_calculateMarks).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.marks_calculated);
    }
}
