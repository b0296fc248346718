/*
 * Tests Main2Activity's toolbar and drawer actions for a signed-in tutor. startTutor sets user
 * type "1" and a nanosecond-based user id, creates and signs in a matching auth account, and
 * launches the activity. select runs a drawer item; clickDialogButton presses a button on the
 * newest dialog; nextStarted takes the next intent started anywhere in the application. The tests
 * cover the share gate, the credits, contact and feedback screens, renaming, logout and account
 * deletion, exit on back press, and the offline snackbar.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.idle;
import static com.garsarex.mymocktest.ExtrasSteps.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tutor's toolbar and drawer actions in Main2Activity (job 14). */
@RunWith(RobolectricTestRunner.class)
public class TutorMenuTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Leading "1" matches the tutor user type; nanoTime keeps each instance's account separate.
     */
    private final String userId = "1" + System.nanoTime();
    private final String mail = userId + "@mail.example";

    @Before
    public void forgetEarlierSnackbars() throws ReflectiveOperationException {
        ExtrasSteps.forgetEarlierSnackbars();
    }

    private Main2Activity startTutor() {
        MainActivity.setDefaults("userType", "1", context);
        MainActivity.setDefaults("userId", userId, context);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, "secret123");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "secret123");
        // Runs the queued auth tasks so the user is signed in before the activity starts.
        idle();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return activity;
    }

    private static void select(Main2Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private Intent nextStarted() {
        // Read from the application's shadow, so starts made from dialogs or the application
        // context are also captured.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareTestLinkOnlyOnceThePaperIsShareable() {
        Main2Activity activity = startTutor();
        activity.findViewById(R.id.app_bar_share).performClick();
        // isPaperShareable is not yet set, so sharing is refused with a toast.
        assertEquals("Paper is not ready to share !", ShadowToast.getTextOfLatestToast());

        MainActivity.setDefaults("isPaperShareable", "1", context);
        MainActivity.setDefaults("paperCode", "PHY7", context);
        activity.findViewById(R.id.app_bar_share).performClick();
        // Sharing goes through a chooser; the text intent is its EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://links.quizroom.example"));
        // Both ids are sent with a ".cc" ending appended.
        assertTrue(text, text.contains("TEST ID : " + userId + ".cc"));
        assertTrue(text, text.contains("PAPER CODE : PHY7.cc"));
    }

    @Test
    public void drawerOpensCreditsContactAndFeedback() {
        Main2Activity activity = startTutor();
        select(activity, R.id.nav_about);
        // Credits open from a text view inside the about dialog, not from the drawer directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_credits).performClick();
        assertEquals(CreditActivity.class.getName(), nextStarted().getComponent().getClassName());

        select(activity, R.id.nav_developer_contact);
        assertEquals(DeveloperContact.class.getName(), nextStarted().getComponent().getClassName());

        select(activity, R.id.nav_send_feedback);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback is a SENDTO mail intent, also wrapped in a chooser.
        assertEquals("feedback@quizroom.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void editNameThenLogoutAndDeleteAccount() {
        Main2Activity activity = startTutor();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Renaming starts from the edit button in the drawer header.
        nav.getHeaderView(0).findViewById(R.id.imageButton_edit_userName).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText_edit_userName)).setText("Sunrise Academy");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The new name is written to the tutor's database node and shown in the header with the
        // "User : " prefix.
        assertEquals("Sunrise Academy", read("userData/tutors/" + userId + "/name"));
        assertEquals("User : Sunrise Academy", ((TextView) nav.getHeaderView(0).findViewById(R.id.user)).getText().toString());

        select(activity, R.id.nav_logout_from_app);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout signs out of auth and sets the remember preference to "0" before returning to
        // MainActivity.
        assertEquals("0", MainActivity.getDefaults("remember", null, context));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity = startTutor(); // signs the same account in again
        select(activity, R.id.nav_delete_my_account);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("user account deleted successfully !", ShadowToast.getTextOfLatestToast());
        final Exception[] failure = new Exception[1];
        // Sign-in with the deleted account's credentials must fail; the array lets the lambda hand
        // the exception out.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "secret123").addOnFailureListener(e -> failure[0] = e);
        idle();
        assertNotNull(failure[0]);
    }

    @Test
    public void backAsksBeforeExitAndLostConnectionShowsSnack() {
        Main2Activity activity = startTutor();
        // Back does not finish at once: it asks first, and only the positive button finishes.
        activity.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity = startTutor();
        // A CONNECTIVITY_ACTION broadcast with EXTRA_NO_CONNECTIVITY true simulates a lost network
        // for the activity's receiver.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        // The message is found by searching the whole decor view rather than by the snackbar's id.
        assertTrue(shows(activity.getWindow().getDecorView(), "No Internet connection !"));
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given text
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
