/*
 * Builds the local SQLite rows directly: papers in DatabaseIndexCount, pages in DatabaseTaskList
 * or DatabaseHelper, and live slots in DatabaseCheckOngoing. It then starts Main2Activity as a
 * signed-in tutor and calls its package-level paper actions. The tests check how deletion
 * renumbers rows and the live slot, how terminating a live paper clears the slot, pages, counter,
 * code and server node, and how opening a paper fills list1 and sets the edit flags.
 * overrideExecutor makes AsyncTask work run inline, so one idle completes it.
 */
package com.garsarex.mymocktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Main2Activity's delete and terminate paths over the local SQLite stores. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh id per test keeps each test's server nodes apart.
     */
    private final String userId = "t" + System.nanoTime();

    /**
     * userType and userId are stored before the sign-in and the activity build, because
     * Main2Activity without a signed-in user goes to the log-in screen instead.
     */
    private Main2Activity startTutor() {
        MainActivity.setDefaults("userType", "1", context);
        MainActivity.setDefaults("userId", userId, context);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(userId + "@mail.example", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    @Test
    public void deletingMiddlePaperShiftsRowsAndLiveSlot() throws Exception {
        // Paper i covers page rows i to i+1 (one page), and each page has a real file so that file
        // deletion can be observed.
        DatabaseIndexCount index = new DatabaseIndexCount(context);
        DatabaseTaskList tasks = new DatabaseTaskList(context);
        File[] pages = new File[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = new File(context.getFilesDir(), "page" + i + ".jpg");
            assertTrue(pages[i].createNewFile());
            tasks.insertData(i, "q" + i, pages[i].getPath());
            index.insertData(i, "paper" + i, "date" + i, i, i + 1, pages[i].getPath());
        }
        DatabaseCheckOngoing slots = new DatabaseCheckOngoing(context);
        slots.insertData(0, 1, 3); // paper index 2 is live in slot 0
        slots.insertData(1, 0, 0);
        slots.insertData(2, 0, 0);
        // AsyncTasks run on the calling thread, so the deletion has finished after one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Main2Activity activity = startTutor();

        activity.deletePaper(1); // newest first: position 1 of 3 is index 1
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, index.getProfilesCount());
        assertEquals("paper0", index.getTitle(0));
        assertEquals("paper2", index.getTitle(1));
        // The surviving paper2 moves from row 2 to row 1 but keeps its page range 2 to 3.
        assertEquals(2, index.getStartIndex(1));
        assertEquals(3, index.getEndIndex(1));
        // Only the deleted paper's page file is removed.
        assertFalse(pages[1].exists());
        assertTrue(pages[2].exists());
        // The slot stays live, and its stored paper number drops from 3 to 2 because paper2 is now
        // at index 1.
        assertEquals(1, slots.getValue(0));
        assertEquals(2, slots.getTaskNo(0));
        assertEquals(0, slots.getTaskNo(1));
    }

    @Test
    public void terminatingLivePaperFreesSlotRowsAndServerNode() {
        String code = "code" + System.nanoTime();
        new DatabaseIndexCount(context).insertData(0, "paper0", "date0", 0, 2, null);
        // DatabaseHelper holds the pages of the paper live in slot 0, here two rows.
        DatabaseHelper slot1Pages = new DatabaseHelper(context);
        slot1Pages.insertData(0, "q0", "/none/0.jpg");
        slot1Pages.insertData(1, "q1", "/none/1.jpg");
        DatabaseCheckOngoing slots = new DatabaseCheckOngoing(context);
        // Slot 0 is live with paper number 1, which is index 0, the only paper.
        slots.insertData(0, 1, 1);
        slots.insertData(1, 0, 0);
        slots.insertData(2, 0, 0);
        // The live counter and the slot's paper code are stored exactly as a running test would
        // leave them.
        Main2Activity.setInteger("OngoingTests", 1, context);
        MainActivity.setDefaults("paperCode1", code, context);
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("userData")
                .child("tutors").child(userId).child(code);
        // A title is written so the server node exists before termination.
        node.child("paperDetails").child("title").setValue("paper0");
        Main2Activity activity = startTutor();

        activity.terminateIfLive(0);
        // terminateIfLive asks for confirmation first; nothing is cleared until the positive
        // button is clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, slots.getValue(0));
        assertEquals(0, slots.getTaskNo(0));
        assertEquals(0, slot1Pages.getProfilesCount());
        // The live counter drops from 1 to 0.
        assertEquals(0, Main2Activity.getInteger("OngoingTests", -1, context));
        assertEquals("", MainActivity.getDefaults("paperCode1", null, context));
        // Starting at true means a read that never reports back also fails the assertion.
        final boolean[] exists = {true};
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                exists[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exists[0]);
    }

    @Test
    public void openingSavedPapersLoadsTheirPagesReadOnlyOrEditable() {
        DatabaseIndexCount index = new DatabaseIndexCount(context);
        DatabaseTaskList tasks = new DatabaseTaskList(context);
        // Three page rows: paper0 spans rows 0 to 2 (q0 and q1), and paper1 spans rows 2 to 3
        // (q2).
        for (int i = 0; i < 3; i++) tasks.insertData(i, "q" + i, "/none/" + i + ".jpg");
        index.insertData(0, "paper0", "date0", 0, 2, null);
        index.insertData(1, "paper1", "date1", 2, 3, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Main2Activity activity = startTutor();

        activity.openPaper(0); // newest first: position 0 is paper1, which is not live
        shadowOf(Looper.getMainLooper()).idle();
        // Only paper1's single page q2 is loaded.
        assertEquals(1, Main2Activity.list1.size());
        assertEquals("q2", Main2Activity.list1.get(0).text);
        assertEquals("paper1", activity.tabLayout.getTabAt(1).getText().toString());
        // A read-only open stores "false" under imagePickerClickable.
        assertEquals("false", MainActivity.getDefaults("imagePickerClickable", null, context));

        // Position 1 is paper0 in newest-first order, so its two pages load.
        activity.openPaperEditable(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Main2Activity.list1.size());
        assertEquals("q1", Main2Activity.list1.get(1).text);
        assertEquals("true", MainActivity.getDefaults("imagePickerClickable", null, context));
        // An editable open turns the image picker on and records that it came from the grid.
        assertEquals("1", MainActivity.getDefaults("isFromGridView", null, context));
    }
}
