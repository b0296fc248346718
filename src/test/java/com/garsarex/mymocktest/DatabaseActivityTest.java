/*
 * Seeds the preferences DatabaseActivity reads (tutorId, paperCode, userId) and writes a
 * two-answer key plus one student answer into the database. It then builds the result screen twice
 * from the same intent: first with showResponses at 0, then at 1. The test checks the header
 * figures taken from the intent extras, and waits for both answer lists to fill from the database.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.put;
import static com.garsarex.mymocktest.ExtrasSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The student's result screen as FragmentTwo starts it when a test ends. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseActivityTest {

    /**
     * Per-instance nanoTime keeps ids and paper paths distinct between tests that share one
     * database in a run.
     */
    private final String stamp = String.valueOf(System.nanoTime());

    @After
    public void resetShow() {
        // showResponses is static, so it is put back to 0 to keep the value 1 set below from
        // leaking into later tests.
        IntermediateActivity.showResponses = 0;
    }

    @Test
    public void showsTheFiguresAndTheAnswersBesideTheKeyWhenTheTutorAllowsIt() {
        Context app = RuntimeEnvironment.getApplication();
        String tutorId = "1D" + stamp, paperCode = "D" + stamp, userId = "0D" + stamp;
        MainActivity.setDefaults("tutorId", tutorId, app);
        MainActivity.setDefaults("paperCode", paperCode, app);
        MainActivity.setDefaults("userId", userId, app);
        // The key sits under tutorAnswers/<n>, and a student's answers under
        // studentAnswers/<userId>/<n>.
        String paper = "userData/tutors/" + tutorId + "/" + paperCode + "/";
        put(paper + "tutorAnswers/1", "A");
        put(paper + "tutorAnswers/2", "B");
        // Only question 1 is answered, so one of the two questions is left unanswered.
        put(paper + "studentAnswers/" + userId + "/1", "C");
        Intent intent = new Intent(app, DatabaseActivity.class)
                .putExtra("totalQuestions", 2).putExtra("attended", 1).putExtra("paperTitle", "Algebra");

        DatabaseActivity hidden = Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
        // With showResponses at its default of 0, the answers section is hidden entirely.
        assertEquals(View.GONE, hidden.findViewById(R.id.layout_responses).getVisibility());

        IntermediateActivity.showResponses = 1;
        DatabaseActivity result = Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
        assertEquals("Paper : Algebra", text(result, R.id.tv_paperTitle_result));
        assertEquals("Attended : 1 of 2", text(result, R.id.tv_attended_result));
        // Derived from the extras: totalQuestions 2 minus attended 1 gives 1.
        assertEquals("Left unanswered : 1", text(result, R.id.tv_left_result));
        ListView mine = result.findViewById(R.id.listView_myAnswers);
        ListView key = result.findViewById(R.id.listView_answerKey);
        // Both lists fill from asynchronous database reads, so the test polls until one answer row
        // and two key rows exist.
        waitFor(() -> mine.getAdapter().getCount() == 1 && key.getAdapter().getCount() == 2);
        // A row is the question number and the answer, formatted as " n : answer".
        assertEquals(" 1 : C", mine.getAdapter().getItem(0));
        assertEquals(" 2 : B", key.getAdapter().getItem(1));
    }

    private static String text(DatabaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
