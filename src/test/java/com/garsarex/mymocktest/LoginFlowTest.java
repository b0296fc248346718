/*
 * Drives the start and account screens the way a user does and reads the results back. It checks
 * the preferences, the auth state, database values, toasts, dialogs and the activity each screen
 * starts. The SignUp helpers fill and submit the form, splashRoute sets the remembered state and
 * lets the splash delay pass, and studentMenu picks an item from the student's popup menu. The
 * tests that log in, reset or use the menu first create an account through signUp, so they depend
 * on its success path.
 */
package com.garsarex.mymocktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1-4 and 7: splash routing, sign up, log in, reset mail and the student menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh mail per test instance keeps each sign-up a new account.
     */
    private final String mail = "s" + System.nanoTime() + "@mail.example";

    /**
     * The link fields are static, so they are cleared to keep a link read by one test from
     * affecting the next.
     */
    @Before
    public void noLink() {
        SplashScreenActivity.paperCodeFromLink = null;
        SplashScreenActivity.testIdFromLink = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the value at the path after one idle, or null when the path holds nothing or the
     * read has not reported yet.
     */
    private static Object dbValue(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pops the next activity this activity started and returns its class, or null when it started
     * none.
     */
    private static Class<?> startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    /**
     * Scans every value in the default shared preferences, so any key holding the plain password
     * makes this true.
     */
    private boolean passwordKept(String pw) {
        return PreferenceManager.getDefaultSharedPreferences(context).getAll().containsValue(pw);
    }

    private SignUp signUp(String pw, String confirmPw) {
        // Designation position 2 is the student choice this helper uses, which the student routes
        // below depend on.
        return signUp(2, pw, confirmPw);
    }

    private SignUp signUp(int designation, String pw, String confirmPw) {
        SignUp activity = Robolectric.buildActivity(SignUp.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_designation)).setSelection(designation);
        // Idling delivers the posted selection callback before the form is filled.
        idle();
        ((EditText) activity.findViewById(R.id.editText_name1)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.editText_mail1)).setText(mail);
        ((EditText) activity.findViewById(R.id.editText_pw1)).setText(pw);
        ((EditText) activity.findViewById(R.id.editText_confirmPw1)).setText(confirmPw);
        activity.findViewById(R.id.button_signUp1).performClick();
        idle();
        return activity;
    }

    /**
     * Stores the remembered flag and user type, builds the splash with the given intent (which may
     * be null), and lets 2.6 seconds pass so its delayed routing start happens.
     */
    private Class<?> splashRoute(String remember, String userType, Intent intent) {
        MainActivity.setDefaults("remember", remember, context);
        MainActivity.setDefaults("userType", userType, context);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return startedBy(splash);
    }

    @Test
    public void splashRoutesByRememberedUserAndReadsTestLink() {
        // When remember is "0", the splash always routes to the log-in screen.
        assertEquals(MainActivity.class, splashRoute("0", null, null));
        assertEquals(Main2Activity.class, splashRoute("1", "1", null));
        // A remembered student (userType "0") goes to IntermediateActivity, and a remembered tutor
        // ("1") goes to Main2Activity.
        assertEquals(IntermediateActivity.class, splashRoute("1", "0", null));

        // the link a tutor shares (built as Main2Activity builds it) opens the splash screen
        Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.quizroom.example/PC42/T0077"))
                .setDomainUriPrefix("https://links.quizroom.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.garsarex.mymocktest")
                        .setMinimumVersion(19).build())
                .buildDynamicLink().getUri();
        // The link's two path segments become the paper code and the test id.
        splashRoute("1", "0", new Intent(Intent.ACTION_VIEW, link));
        assertEquals("PC42", SplashScreenActivity.paperCodeFromLink);
        assertEquals("T0077", SplashScreenActivity.testIdFromLink);
    }

    @Test
    public void signUpCreatesStudentWithIdAsDisplayName() {
        // Mismatched passwords put an error on the confirm field and leave the screen open.
        SignUp refused = signUp("secret1", "secret2");
        assertEquals("Password didn't match with confirm password !",
                String.valueOf(((EditText) refused.findViewById(R.id.editText_confirmPw1)).getError()));
        assertFalse(refused.isFinishing());

        SignUp activity = signUp("secret1", "secret1");
        String userId = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        assertEquals(mail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The display name must match this id pattern, and the same id is stored under userId.
        assertTrue(userId, userId.matches("0\\d{13}8\\d{1,2}"));
        assertEquals(userId, MainActivity.getDefaults("userId", null, context));
        assertEquals("Registration successful, Login and proceed ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Sign-up never writes the password into preferences.
        assertFalse(passwordKept("secret1"));
    }

    @Test
    public void signUpRefusesADesignationLeftFromAnEarlierSession() throws ReflectiveOperationException {
        // Clears the static snackbar state so this test's snackbar can appear.
        ExtrasSteps.forgetEarlierSnackbars();
        MainActivity.setDefaults("userType", "1", context);
        // A userType of "1" left from earlier plus designation position 0 is refused with a
        // snackbar. The failed sign-in below shows that no account was created.
        SignUp activity = signUp(0, "secret1", "secret1");
        TextView snack = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snack.getText().toString().startsWith("Please choose your designation"));
        assertFalse(activity.isFinishing());
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "secret1");
        idle();
        assertFalse(signIn.isSuccessful());
    }

    @Test
    public void rememberedTutorWithAnExpiredSessionIsSentToLogIn() {
        // Remembered tutor flags without a signed-in user make Main2Activity start the log-in
        // screen and finish itself.
        FirebaseAuth.getInstance().signOut();
        MainActivity.setDefaults("remember", "1", context);
        MainActivity.setDefaults("userType", "1", context);
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals(MainActivity.class, startedBy(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInWritesUserDataAndRemembersStudent() {
        signUp("secret1", "secret1");
        String userId = MainActivity.getDefaults("userId", null, context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText pw = activity.findViewById(R.id.editText_pw);
        // The log-in screen prefills the mail that sign-up saved.
        assertEquals(mail, ((EditText) activity.findViewById(R.id.editText_mail)).getText().toString());

        pw.setText("wrong12");
        activity.findViewById(R.id.button_signIn).performClick();
        idle();
        assertEquals("Failed to login |  The password is invalid or the user does not have a password. !",
                ShadowToast.getTextOfLatestToast());
        // A failed log-in writes no student node.
        assertNull(dbValue("userData/students/" + userId));

        pw.setText("secret1");
        // Ticking "remember me" stores "1" under remember. A successful student log-in writes the
        // name and email, then routes to IntermediateActivity.
        activity.findViewById(R.id.checkbox_rememberMe).performClick();
        activity.findViewById(R.id.button_signIn).performClick();
        idle();
        assertEquals("Asha Rao", dbValue("userData/students/" + userId + "/name"));
        assertEquals(mail, dbValue("userData/students/" + userId + "/email"));
        assertEquals("1", MainActivity.getDefaults("remember", null, context));
        assertEquals(IntermediateActivity.class, startedBy(activity));
        assertFalse(passwordKept("secret1"));
    }

    @Test
    public void resetMailNeedsAMailAndAKnownAccount() {
        signUp("secret1", "secret1");
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.textView_forgetPw).performClick();
        AlertDialog first = latestDialog();
        // With the mail field empty, the positive button opens a new dialog and shows no toast.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = latestDialog();
        assertNotEquals(first, again);
        assertTrue(again.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) again.findViewById(R.id.editText_resetPwMail)).setText("nobody" + mail);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("There is no user record"));

        activity.findViewById(R.id.textView_forgetPw).performClick();
        ((EditText) latestDialog().findViewById(R.id.editText_resetPwMail)).setText(mail);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("password reset email sent to '" + mail + "'"));
    }

    /**
     * Opens the popup from the menu dots and calls its click listener directly with the given
     * item.
     */
    private IntermediateActivity studentMenu(int item) {
        IntermediateActivity activity = Robolectric.buildActivity(IntermediateActivity.class).setup().get();
        activity.findViewById(R.id.imageView_menu_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return activity;
    }

    @Test
    public void studentMenuEditsNameLogsOutAndDeletesAccount() {
        signUp("secret1", "secret1");
        String userId = MainActivity.getDefaults("userId", null, context);

        studentMenu(R.id.item_editUserName_inter);
        ((EditText) latestDialog().findViewById(R.id.editText_edit_userName)).setText("Asha R");
        // Saving the dialog writes the new name under the student's node.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Asha R", dbValue("userData/students/" + userId + "/name"));
        assertEquals("Changes updated successfully", ShadowToast.getTextOfLatestToast());

        IntermediateActivity loggingOut = studentMenu(R.id.item_logout_intermediate);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming log-out signs the user out and returns to the log-in screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class, startedBy(loggingOut));

        // Delete needs a current user, so the account is signed in again first.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "secret1");
        idle();
        IntermediateActivity deleting = studentMenu(R.id.item_delete_account_intermediate);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("user account deleted successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, startedBy(deleting));
        Task<AuthResult> again = FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, "secret1");
        idle();
        // Signing in with the old mail and password fails once the account is deleted.
        assertFalse(again.isSuccessful());
    }
}
