/*
 * Signs a user in with email and password through Firebase Authentication, then sends them to a
 * screen chosen by account type. Once the field checks pass, the login button is disabled and a
 * progress overlay is shown until the sign-in and a follow-up database write finish. The first
 * character of the account's display name picks the branch: "0" writes under userData/students and
 * opens IntermediateActivity, and anything else writes under userData/tutors and opens
 * Main2Activity. An account without a display name gets a dialog offering a retry or deletion.
 * Static helpers read and write the default SharedPreferences, which hold the remember flag, user
 * type and id between launches.
 */
package com.garsarex.mymocktest;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class MainActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    Button btn_logIn;
    TextInputEditText editText_mail;
    TextInputEditText editText_pw;
    TextView tv_forgotPw;
    TextView tv_signUp;
    /**
     * Mirrors the remember-me checkbox and is read only when a sign-in succeeds; an unticked box
     * leaves any earlier stored value untouched.
     */
    boolean checked;
    ImageView logoImage;
    TextView logoText;
    TextView logoSmallText;
    /**
     * A RelativeLayout overlay rather than a ProgressBar, shown while a sign-in is pending and
     * hidden again when the attempt ends in a result or an error.
     */
    RelativeLayout progressBar;
    /**
     * Points at the userData node; the student and tutor records are written beneath it.
     */
    DatabaseReference myRef;

    /**
     * Writes with apply(), which updates the in-memory preferences at once and saves to disk in
     * the background, so a read straight after sees the new value; per the SharedPreferences
     * editor contract, a null value removes the key.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putString(key, value);
        preferences.apply();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static String getDefaults(String key, String defaultValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public static void setDefaultsBool(String key, boolean value, Context context) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(key, value);
        preferences.apply();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static boolean getDefaultsBool(String key, boolean defaultValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Runs once the enter transition into this activity has ended, so the sign-up snackbar only
     * appears after the logo has settled, and only when SplashScreenActivity's static flag asks
     * for it.
     */
    @Override
    public void onEnterAnimationComplete(){
        super.onEnterAnimationComplete();

        logoImage = findViewById(R.id.logo_imageView00);
        logoText = findViewById(R.id.logo_textView);

        logoImage.setTransitionName(null);
        logoText.setTransitionName(null);

        if(SplashScreenActivity.toShowSnack){
            snackBarToSignUP();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progressbar_relativeLayout);

        // The tint is best effort: any exception from it, such as a null indeterminate drawable,
        // is swallowed and the default colour stays.
        ProgressBar progressBar1 = findViewById(R.id.progressbar_setColor1);
        try{
            progressBar1.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);

        } catch (Exception ignored){}

        myRef = FirebaseDatabase.getInstance().getReference("userData");

        mAuth = FirebaseAuth.getInstance();

        btn_logIn = findViewById(R.id.button_signIn);
        editText_mail = findViewById(R.id.editText_mail);
        editText_pw = findViewById(R.id.editText_pw);

        logoImage = findViewById(R.id.logo_imageView00);
        logoText = findViewById(R.id.logo_textView);
        logoSmallText = findViewById(R.id.logo_smallTextView);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once with no parent and reused by every reset dialog, so a typed address
        // survives between openings; a View can have only one parent, so it must be detached from
        // the previous dialog before each setView.
        @SuppressLint("InflateParams") final View resetPwView = inflater.inflate(R.layout.chosedesignation, null);

        final TextInputEditText editText_resetPw = resetPwView.findViewById(R.id.editText_resetPwMail);

        tv_forgotPw = findViewById(R.id.textView_forgetPw);
        tv_forgotPw.setPaintFlags(tv_forgotPw.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_forgotPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder resetPwDialogBox = new AlertDialog.Builder(MainActivity.this);
                resetPwDialogBox
                        .setTitle("Reset Password")
                        .setMessage("Enter the registered email address. We'll send you a mail with a link to reset your password.\n")
                        .setView(resetPwView)
                        .setCancelable(true)
                        .setPositiveButton("SEND EMAIL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Text is trimmed, so an address made only of spaces counts as
                                // empty.
                                String providedEmail = editText_resetPw.getText().toString().trim();
                                // The positive button has already closed the dialog, so on an
                                // empty address a fresh dialog is built from the same builder and
                                // shown again, with a snackbar anchored to the reused view.
                                if (providedEmail.isEmpty()) {
                                    if (resetPwView.getParent() != null) {
                                        ((ViewGroup) resetPwView.getParent()).removeView(resetPwView);
                                    }
                                    resetPwDialogBox.create().show();

                                    Snackbar.make(resetPwView, "email is required !\n", Snackbar.LENGTH_SHORT).show();

                                } else {
                                    // Closes the dialog before the asynchronous request; the
                                    // outcome arrives later as a toast.
                                    dialogInterface.dismiss();
                                    // This listener only reports success; failures are left to the
                                    // failure listener below.
                                    FirebaseAuth.getInstance().sendPasswordResetEmail(providedEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(MainActivity.this, "password reset email sent to '" + providedEmail + "' , Please check the email sent to you and proceed accordingly", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Shows the text between the first and second colon of
                                            // the exception's string form, e.g. "SomeException:
                                            // The email address is badly formatted." gives " The
                                            // email address is badly formatted.".
                                            String[] temp = String.valueOf(e).split(":");
                                            Toast.makeText(MainActivity.this, temp[1], Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                // Detaches the shared view from the dialog that last held it before it is attached
                // to the new one.
                if (resetPwView.getParent() != null) {
                    ((ViewGroup) resetPwView.getParent()).removeView(resetPwView);
                }
                resetPwDialogBox.create().show();
            }
        });
        tv_signUp = findViewById(R.id.textView_signUp);
        tv_signUp.setPaintFlags(tv_signUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SignUp.class);
                // Each pair lists a view on this screen to animate as a shared element under the
                // given transition name.
                Pair<View, String> pair1 = new Pair<>(logoImage, "logo_image");
                Pair<View, String> pair2 = new Pair<>(logoText, "logo_text");
                Pair<View, String> pair3 = new Pair<>(logoSmallText, "logo_textSmall");
                Pair<View, String> pair4 = new Pair<>(btn_logIn, "logo_button");
                Pair<View, String> pair5 = new Pair<>(tv_signUp, "logo_signUp");

                ActivityOptions activityOptions;
                // If building or starting the scene transition throws, SignUp is started without
                // options and with no animation (0, 0).
                try{
                     activityOptions = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, pair1, pair2, pair3, pair4, pair5);
                    startActivity(intent, activityOptions.toBundle());

                } catch(Exception e){
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Starts false on each creation, matching a freshly inflated, unticked checkbox.
        checked = false;
        CheckBox checkBox_rememberMe = findViewById(R.id.checkbox_rememberMe);
        checkBox_rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checked = b;
            }
        });

        btn_logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so leading or trailing spaces in the password are
                // dropped before sign-in.
                final String mail = editText_mail.getText().toString().trim();
                final String pw = editText_pw.getText().toString().trim();

                // Checks run in order and stop at the first failure, which marks and focuses that
                // field: empty mail, bad mail format, empty password, then a password under 6
                // characters (e.g. "abc12" has 5 and is rejected).
                if (mail.isEmpty()){
                    editText_mail.setError("Empty field !");
                    editText_mail.requestFocus();
                    return;
                }
                if(!Patterns.EMAIL_ADDRESS.matcher(mail).matches()){
                    editText_mail.setError("Please enter a valid email");
                    editText_mail.requestFocus();
                    return;
                }
                if (pw.isEmpty()){
                    editText_pw.setError("empty field !");
                    editText_pw.requestFocus();
                    return;
                }
                if (pw.length()<6){
                    editText_pw.setError("Password validation failed !");
                    editText_pw.requestFocus();
                    return;
                }

                // Disabling the button keeps a second tap from starting a parallel sign-in while
                // this one is pending; the callbacks below make it clickable again.
                progressBar.setVisibility(View.VISIBLE);
                btn_logIn.setClickable(false);

                // Both listeners are bound to this activity, so Play Services removes them if the
                // activity stops before the task finishes.
                mAuth.signInWithEmailAndPassword(mail, pw)
                        .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // Only success is handled here; a failed sign-in reaches the
                                // failure listener instead.
                                if(task.isSuccessful()){
                                    final FirebaseUser user = mAuth.getCurrentUser();
                                    if(user != null){
                                        final Context context = MainActivity.this;
                                        // Stores remember = "1" only when the box is ticked;
                                        // nothing here writes "0".
                                        if(checked){
                                            setDefaults("remember", "1", context);
                                        }
                                        // The display name carries the account type in its first
                                        // character and also serves as the user id, e.g. a name
                                        // "0abc" gives userType "0" and userId "0abc".
                                        if(user.getDisplayName() != null){
                                            String userId = user.getDisplayName();
                                            setDefaults("userType", String.valueOf(userId.charAt(0)), context);
                                            setDefaults("userId", user.getDisplayName(), context);
                                            // the password is never kept; this also drops one stored by an earlier version
                                            setDefaults("userPw", null, context);

                                            // apply() has already updated the in-memory values, so
                                            // this returns the character just stored.
                                            String userType = getDefaults("userType",null,context);
                                            if(userType != null){
                                                // instituteName comes from preferences written
                                                // elsewhere; when it is absent, no name is written
                                                // to the database.
                                                String userName = getDefaults("instituteName", null, context);
                                                // Type "0" takes the students branch; every other
                                                // character takes the tutors branch.
                                                if(userType.equals("0")){
                                                    if(userName != null){
                                                        // The name write is not waited on; only the email
                                                        // write below decides when to move on.
                                                        myRef.child("students").child(userId).child("name").setValue(userName);
                                                    }

                                                    // The complete listener runs whether the write
                                                    // succeeded or failed, so navigation happens in both
                                                    // cases; on failure the failure listener also shows
                                                    // the error.
                                                    myRef.child("students").child(userId).child("email").setValue(mail).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            progressBar.setVisibility(View.INVISIBLE);
                                                            btn_logIn.setClickable(true);
                                                            Intent intent3 = new Intent(MainActivity.this, IntermediateActivity.class);
                                                            // finish() takes the login screen off the back
                                                            // stack, so Back from the next screen does not
                                                            // return here.
                                                            finish();
                                                            startActivity(intent3);
                                                            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            progressBar.setVisibility(View.INVISIBLE);
                                                            btn_logIn.setClickable(true);
                                                            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_LONG).show();
                                                        }
                                                    });

                                                } else{
                                                    if(userName != null){
                                                        myRef.child("tutors").child(userId).child("name").setValue(userName);
                                                    }

                                                    // Same flow as the student branch, writing under
                                                    // tutors and opening Main2Activity.
                                                    myRef.child("tutors").child(userId).child("email").setValue(mail).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            progressBar.setVisibility(View.INVISIBLE);
                                                            btn_logIn.setClickable(true);
                                                            Intent intent2 = new Intent(MainActivity.this, Main2Activity.class);
                                                            finish();
                                                            startActivity(intent2);
                                                            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            progressBar.setVisibility(View.INVISIBLE);
                                                            btn_logIn.setClickable(true);
                                                            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            } else{
                                                retryOrDeleteAccount(user);
                                            }
                                        } else{
                                            // Without a display name the account type cannot be
                                            // read, so the user is offered a retry or deletion.
                                            retryOrDeleteAccount(user);
                                        }
                                    } else{
                                        // A successful task that leaves no current user is
                                        // reported as a possibly suspended account.
                                        progressBar.setVisibility(View.INVISIBLE);
                                        btn_logIn.setClickable(true);
                                        Toast.makeText(getApplicationContext(), "Account might have been suspended!",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }).addOnFailureListener(MainActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        btn_logIn.setClickable(true);
                        // Keeps only the text between the first and second colon of the
                        // exception's string form.
                        String[] temp = String.valueOf(e).split(":");
                        Toast.makeText(getApplicationContext(), "Failed to login | " + temp[1] + " !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Hides the overlay and re-enables the button before asking. RETRY re-runs the login click
     * handler on the fields as they stand, repeating validation and sign-in. DELETE ACCOUNT
     * deletes the signed-in user and reports the result in a toast.
     */
    private void retryOrDeleteAccount(final FirebaseUser user) {
        progressBar.setVisibility(View.INVISIBLE);
        btn_logIn.setClickable(true);

        AlertDialog.Builder resol = new AlertDialog.Builder(MainActivity.this);
        resol.setMessage("Sorry, there might have some unwanted interruptions while Creating/ Logging in to the account." +
                " Please retry Logging in or else Create a new account by deleting the existing one.");
        resol.setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Runs the same login handler a tap would run.
                btn_logIn.callOnClick();
            }
        }).setNegativeButton("DELETE ACCOUNT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Existing account deleted! Please try creating new..",Toast.LENGTH_LONG).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Keeps only the text between the first and second colon of the
                        // exception's string form.
                        String[] temp = String.valueOf(e).split(":");
                        Toast.makeText(MainActivity.this, "Task Failed | " + temp[1] + " !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).create().show();
    }

    /**
     * An indefinite snackbar over the whole window. Its action clears SplashScreenActivity's flag,
     * so onEnterAnimationComplete stops showing it on later entries, then opens SignUp with the
     * same five shared elements as the sign-up link.
     */
    public void snackBarToSignUP(){
        final Snackbar snackbar = Snackbar.make(getWindow().getDecorView(),"Please Sign up/ Register as 'student' to appear for a test..." , Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("SIGN UP", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashScreenActivity.toShowSnack = false;
                snackbar.dismiss();

                Intent intent = new Intent(MainActivity.this, SignUp.class);
                Pair<View, String> pair1 = new Pair<>(logoImage, "logo_image");
                Pair<View, String> pair2 = new Pair<>(logoText, "logo_text");
                Pair<View, String> pair3 = new Pair<>(logoSmallText, "logo_textSmall");
                Pair<View, String> pair4 = new Pair<>(btn_logIn, "logo_button");
                Pair<View, String> pair5 = new Pair<>(tv_signUp, "logo_signUp");

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, pair1, pair2, pair3, pair4, pair5);
                startActivity(intent, options.toBundle());
            }
        }).setActionTextColor(getResources().getColor(R.color.colorRed)).show();
    }

    /**
     * On each start, if a Firebase user is still signed in, the email field is pre-filled from
     * that account.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mAuth == null){
            mAuth = FirebaseAuth.getInstance();
        }
        FirebaseUser currentUser = mAuth.getCurrentUser();

        if(currentUser != null){
            editText_mail.setText(currentUser.getEmail());
            // Reads whatever is stored under userPw; once a sign-in has removed that key this is
            // null, and setText(null) leaves the field empty.
            String pw = getDefaults("userPw", null, MainActivity.this);
            editText_pw.setText(pw);
        }
    }
}
