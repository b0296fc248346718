/*
 * Tests how a student enters a paper through IntermediateActivity's id prompt and then sits the
 * timed test in Main2Activity. enterIds clears link-supplied ids so the prompt appears, fills it,
 * presses OK and returns the newest dialog. startTest seeds the preferences IntermediateActivity
 * would leave and launches Main2Activity; sheet fetches the answer-sheet fragment at pager
 * position 1. Time moves only when the main looper is advanced with idleFor, so countdowns run in
 * simulated seconds. timeOverDialogs counts every shown time-over dialog, so a second countdown
 * would be detected.
 */
package com.garsarex.mymocktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The student's way into a test: ids that match no paper, a paper already answered, time over. */
@RunWith(RobolectricTestRunner.class)
public class StudentEntryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String stamp = String.valueOf(System.nanoTime());
    /**
     * Leading "0" matches the student user type passed to signIn.
     */
    private final String studentId = "0S" + stamp;

    /**
     * Clears snackbars from earlier tests, so the snackbar_text lookups read this test's message.
     */
    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        ExtrasSteps.forgetEarlierSnackbars();
    }

    private void signInStudent() {
        // Signs in as user type "0", the student type, under studentId.
        ExtrasSteps.signIn(stamp + "@mail.example", "0", studentId);
    }

    private Dialog enterIds(String tutorId, String paperCode) {
        // These statics are set when ids arrive from a link; while either is set the prompt may
        // not be shown, so both are cleared.
        SplashScreenActivity.testIdFromLink = null;
        SplashScreenActivity.paperCodeFromLink = null;
        Robolectric.buildActivity(IntermediateActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editText_tutorId)).setText(tutorId);
        ((EditText) prompt.findViewById(R.id.editText_paperId)).setText(paperCode);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the database lookup complete and any follow-up dialog appear before the newest
        // dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void unknownIdsPromptAgainAndAnsweredPaperIsRefused() {
        signInStudent();
        // No paper exists under these ids.
        Dialog again = enterIds("1nobody" + stamp, "NONE");
        assertTrue(again.isShowing());
        // The re-shown prompt keeps the tutor id the student typed.
        assertEquals("1nobody" + stamp, ((EditText) again.findViewById(R.id.editText_tutorId)).getText().toString());
        TextView snack = again.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("No result found!"));

        // ids pasted with the ".cc" ending of the shared text make no database path
        Dialog dotted = enterIds("1T" + stamp + ".cc", "P1.cc");
        assertTrue(dotted.isShowing());
        // Each failed attempt opens a fresh prompt instead of reusing the old dialog.
        assertNotEquals(again, dotted);
        snack = dotted.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("No result found!"));

        String paper = "userData/tutors/1T" + stamp + "/P1/";
        // One page text makes the paper exist, and an answer stored for this student marks it
        // already taken.
        FirebaseDatabase.getInstance().getReference(paper + "papers link/0th page/text").setValue("Q1");
        FirebaseDatabase.getInstance().getReference(paper + "studentAnswers/" + studentId + "/1").setValue("A");
        Dialog refusal = enterIds("1T" + stamp, "P1");
        assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString()
                .startsWith("looks like you have already appeared for the Test."));
    }

    /** A three-question test of one minute, as IntermediateActivity leaves it, with its sheet. */
    private Main2Activity startTest() {
        // Static first-time flag and string preferences as IntermediateActivity sets them; the
        // duration is 60000 ms, one minute.
        IntermediateActivity.isFirstTimeToTest = true;
        MainActivity.setDefaults("isReady", "1", context);
        MainActivity.setDefaults("totalQuestions", "3", context);
        MainActivity.setDefaults("duration1", "60000", context);
        MainActivity.setDefaults("PaperTitleForStudent", "Optics", context);
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private static FragmentTwo sheet(Main2Activity student) {
        // The fragment already exists, so instantiateItem returns it rather than building a new
        // one.
        return (FragmentTwo) student.pagerAdapter2.instantiateItem(student.viewPager, 1);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long timeOverDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            TextView message = d.findViewById(android.R.id.message);
            return message != null && message.getText().toString().startsWith("Test time is over");
        }).count();
    }

    private static void click(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeOverSavesAndOpensTheResultScreen() {
        signInStudent();
        Main2Activity student = startTest();

        // 3 s of loader plus 61 s, one second beyond the 60 s countdown.
        idleFor(3 + 61);                                                         // loader, then the countdown
        TextView timer = student.findViewById(R.id.tv_timer);
        assertEquals(student.getString(R.string.timeOver), timer.getText().toString());
        // A further 3 s for the saving step before the time-over dialog is ready to confirm.
        idleFor(3);                                                              // "saving responses..."
        click(DialogInterface.BUTTON_POSITIVE);

        Intent result = shadowOf(student).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("totalQuestions", -1));
        // No option was picked, so attended is 0 out of 3.
        assertEquals(0, result.getIntExtra("attended", -1));
        assertEquals("Optics", result.getStringExtra("paperTitle"));
    }

    @Test
    public void finishingEarlyStopsTheCountdown() {
        signInStudent();
        Main2Activity student = startTest();
        idleFor(4);
        sheet(student).view.findViewById(R.id.button_submit).performClick();
        click(DialogInterface.BUTTON_POSITIVE);                                  // FINISH
        Dialog results = ShadowDialog.getLatestDialog();
        // 70 s is past the one-minute end, so a countdown still running would raise a time-over
        // dialog.
        idleFor(70);                                                             // past the time, results not yet checked
        assertEquals(0, timeOverDialogs());
        assertEquals(results, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(student).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);                                  // Check Responses
        assertEquals(DatabaseActivity.class.getName(), shadowOf(student).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity start, so the result screen is not opened twice.
        assertNull(shadowOf(student).getNextStartedActivity());
    }

    @Test
    public void aRecreatedSheetRunsOneCountdown() {
        signInStudent();
        Main2Activity student = startTest();
        idleFor(10);
        FragmentTwo sheet = sheet(student);
        // Detaching and reattaching rebuilds the fragment's view; the test requires this not to
        // start a second countdown.
        student.getSupportFragmentManager().beginTransaction().detach(sheet).commitNow();
        student.getSupportFragmentManager().beginTransaction().attach(sheet).commitNow();
        // Loader, the full minute and the saving step again: 3 + 61 + 3 s.
        idleFor(3 + 61 + 3);
        assertEquals(1, timeOverDialogs());
    }

    @Test
    public void multiCorrectPicksAreStoredOnceAndAnUnknownUserGetsNoSheet() {
        signInStudent();
        MainActivity.setDefaults("tutorId", "1T" + stamp, context);
        MainActivity.setDefaults("paperCode", "P3", context);
        // QuestionType is static, so it is reset to 0 further down to leave single-answer mode for
        // other tests.
        Main2Activity.QuestionType = 1;
        Main2Activity student = startTest();
        student.viewPager.setCurrentItem(1);
        ListView rows = sheet(student).lv;
        ExtrasSteps.waitFor(() -> rows.getChildCount() == 3);
        // Tapping A twice and then C must store "A,C", with A once.
        for (int rb : new int[]{R.id.rb1, R.id.rb1, R.id.rb3}) rows.getChildAt(0).findViewById(rb).performClick();
        // The picks are saved under the tutor and paper from preferences, keyed by studentId and
        // question 1.
        assertEquals("A,C", ExtrasSteps.read("userData/tutors/1T" + stamp + "/P3/studentAnswers/" + studentId + "/1"));
        Main2Activity.QuestionType = 0;

        // a user type that is neither tutor nor student has no answers node: no row to tap
        MainActivity.setDefaults("userType", "2", context);
        Main2Activity other = startTest();
        other.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView none = sheet(other).lv;
        // Views are built through the adapter because no rows need to be on screen; any click
        // should reach only the error toast.
        for (int i = 0; i < none.getAdapter().getCount(); i++)
            none.getAdapter().getView(i, null, none).findViewById(R.id.rb1).performClick();
        assertEquals("something went wrong, please try again", ShadowToast.getTextOfLatestToast());
    }
}
