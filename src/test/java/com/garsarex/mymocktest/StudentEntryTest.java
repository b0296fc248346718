package com.garsarex.mymocktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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

import java.time.Duration;

/** The student's way into a test: ids that match no paper, a paper already answered, time over. */
@RunWith(RobolectricTestRunner.class)
public class StudentEntryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String stamp = String.valueOf(System.nanoTime());
    private final String studentId = "0S" + stamp;

    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        ExtrasSteps.forgetEarlierSnackbars();
    }

    private void signInStudent() {
        ExtrasSteps.signIn(stamp + "@mail.example", "0", studentId);
    }

    private Dialog enterIds(String tutorId, String paperCode) {
        SplashScreenActivity.testIdFromLink = null;
        SplashScreenActivity.paperCodeFromLink = null;
        Robolectric.buildActivity(IntermediateActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editText_tutorId)).setText(tutorId);
        ((EditText) prompt.findViewById(R.id.editText_paperId)).setText(paperCode);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void unknownIdsPromptAgainAndAnsweredPaperIsRefused() {
        signInStudent();
        Dialog again = enterIds("1nobody" + stamp, "NONE");
        assertTrue(again.isShowing());
        assertEquals("1nobody" + stamp, ((EditText) again.findViewById(R.id.editText_tutorId)).getText().toString());
        TextView snack = again.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("No result found!"));

        String paper = "userData/tutors/1T" + stamp + "/P1/";
        FirebaseDatabase.getInstance().getReference(paper + "papers link/0th page/text").setValue("Q1");
        FirebaseDatabase.getInstance().getReference(paper + "studentAnswers/" + studentId + "/1").setValue("A");
        Dialog refusal = enterIds("1T" + stamp, "P1");
        assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString()
                .startsWith("looks like you have already appeared for the Test."));
    }

    @Test
    public void timeOverSavesAndOpensTheResultScreen() {
        signInStudent();
        IntermediateActivity.isFirstTimeToTest = true;
        MainActivity.setDefaults("isReady", "1", context);
        MainActivity.setDefaults("totalQuestions", "3", context);
        MainActivity.setDefaults("duration1", "60000", context);
        MainActivity.setDefaults("PaperTitleForStudent", "Optics", context);
        Main2Activity student = Robolectric.buildActivity(Main2Activity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3 + 61));   // loader, then the countdown
        TextView timer = student.findViewById(R.id.tv_timer);
        assertEquals(student.getString(R.string.timeOver), timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));        // "saving responses..."
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(student).getNextStartedActivity();
        assertEquals(DatabaseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("totalQuestions", -1));
        assertEquals(0, result.getIntExtra("attended", -1));
        assertEquals("Optics", result.getStringExtra("paperTitle"));
    }
}
