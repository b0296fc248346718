/*
 * Registers a new account in several steps. The spinner stores the chosen role. The sign-up button
 * checks the form and creates a Firebase Authentication user from the email and password. It then
 * builds a candidate id from the role, the current time, the name length and a random number.
 * checkIfExists looks that id up under userData/students or userData/tutors and makes new ids
 * until one is free. proceedToSignUp then sets that id as the user's display name, saves it with
 * the email and name through MainActivity.setDefaults, and goes back. The overlay and the button's
 * clickability are reset on the failure paths.
 */
package com.garsarex.mymocktest;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SignUp extends AppCompatActivity {
    Spinner mSpinner;
    TextInputEditText editText_userName, editText_email,editText_pws, editText_confirmPw;
    TextView tv_backToLogIn,logo_textView;
    Button btn_SignUp;
    /**
     * progressBar is a RelativeLayout overlay, not a ProgressBar; it is shown while the account
     * and id requests run.
     */
    RelativeLayout progressBar,rootLayout;
    ImageView logo_image;

    /**
     * Root of the userData tree; generated ids are checked under its students or tutors child.
     */
    DatabaseReference myRef;
    private FirebaseAuth mAuth;
    ProgressBar progressbar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);

        //initialize firebase instances
        mAuth=FirebaseAuth.getInstance();
        myRef=FirebaseDatabase.getInstance().getReference("userData");
        //get reference objects from XML
        rootLayout = findViewById(R.id.linearLayout_signUp23);
        logo_image = findViewById(R.id.logo_imageView1);
        logo_textView = findViewById(R.id.logo_textView1);

        tv_backToLogIn = findViewById(R.id.textView_LogIn1);

        editText_userName =findViewById(R.id.editText_name1);
        editText_email=findViewById(R.id.editText_mail1);
        editText_pws=findViewById(R.id.editText_pw1);
        editText_confirmPw=findViewById(R.id.editText_confirmPw1);
        btn_SignUp = findViewById(R.id.button_signUp1);
        mSpinner=findViewById(R.id.spinner_designation);
        progressBar = findViewById(R.id.progressbar_relativeLayout_signUp);
        progressbar2 =findViewById(R.id.progressbar_setColor2);

        try{ //tint the progress indicator blue; failures are ignored
            progressbar2.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){}

        //--------------------------------onClickListener-------------------------------------------//
        tv_backToLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Order matters: index 0 is the placeholder, and indexes 1 and 2 are mapped to user types
        // in the listener below.
        ArrayList<String> designationOptions=new ArrayList<>();
        designationOptions.add("Choose designation");
        designationOptions.add("Tutor");
        designationOptions.add("Student");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(SignUp.this,R.layout.support_simple_spinner_dropdown_item,designationOptions);
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Tutor is stored as "1" and Student as "0"; SplashScreenActivity reads these same
                // values to pick its path.
                if(i==1){
                    MainActivity.setDefaults("userType","1",SignUp.this);
                }else if(i==2){
                    MainActivity.setDefaults("userType","0",SignUp.this);
                }else{ //the placeholder: a type stored earlier doesn't count as chosen
                    MainActivity.setDefaults("userType",null,SignUp.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only prompts the user; the stored type is left unchanged.
                Snackbar.make(rootLayout, "Please choose your designation, whether you are a tutor or a student...\n", Snackbar.LENGTH_LONG).show();
            }
        });

        btn_SignUp.setOnClickListener(new View.OnClickListener() {
            // Holds the id under check across the repeated lookups; every checkIfExists call
            // overwrites it.
            String userId_final=null;
            @Override
            public void onClick(View view) {
                // The email and passwords are trimmed but the name is not, so the empty check
                // below sees the raw text.
                String email=editText_email.getText().toString().trim();
                String password=editText_pws.getText().toString().trim();
                String confirmPassword = editText_confirmPw.getText().toString().trim();
                final String mName = editText_userName.getText().toString();

                // A null type means no role is chosen, whether the placeholder was selected or
                // nothing was stored, so sign-up stops before any field is checked.
                if(MainActivity.getDefaults("userType",null,getApplicationContext())==null){
                    Snackbar.make(rootLayout, "Please choose your designation, whether you are a tutor or a student...\n", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The checks run in order and stop at the first one that fails, focusing that
                // field; an empty email plus a short password reports only the email.
                if(mName.isEmpty()){
                    editText_userName.setError("Username required");
                    editText_userName.requestFocus();
                    return;
                }
                if(email.isEmpty()){
                    editText_email.setError("Email is required");
                    editText_email.requestFocus();
                    return;
                }
                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    editText_email.setError("Please enter a valid email");
                    editText_email.requestFocus();
                    return;
                }
                if(password.isEmpty()){
                    editText_pws.setError("Password is required");
                    editText_pws.requestFocus();
                    return;
                }
                // Length is counted after trimming: "abc12" (5 chars) is rejected and any 6 or
                // more passes.
                if(password.length()<6){
                    editText_pws.setError("Minimum length of password should be 6");
                    editText_pws.requestFocus();
                    return;
                }
                if(!password.equals(confirmPassword)){
                    editText_confirmPw.setError("Password didn't match with confirm password !");
                    editText_confirmPw.requestFocus();
                    return;
                }
                // Overlay shown and button disabled so a second tap can't start another account
                // creation while this one runs.
                progressBar.setVisibility(View.VISIBLE);
                btn_SignUp.setClickable(false);

                // Once this succeeds the Authentication account exists; the id lookup and profile
                // update come after it.
                mAuth.createUserWithEmailAndPassword(email,password).
                        addOnCompleteListener(SignUp.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            final FirebaseUser firebaseUser=mAuth.getCurrentUser();
                            // The parts are joined with no separator, e.g. type "1", time "1000",
                            // name "Ann" (length 3) and random 7 give "1100037".
                            String UID_base_string = String.valueOf(System.currentTimeMillis());
                            int mNameLength=(mName.toLowerCase()).length();
                            // Math.random() is in [0,1), so this gives 1 through 50.
                            int random_2digit= (int) (1 + (Math.random() *(50)));

                            // The type is read again at completion rather than taken from the
                            // click.
                            String userType = MainActivity.getDefaults("userType",null,getApplicationContext());
                            String UID="";
                            UID=userType+UID_base_string+mNameLength+random_2digit;

                            checkIfExists(userType,UID,mNameLength,firebaseUser,mName,email,password,progressBar);
                        } //if mAuth is successful
                        else{ //if mAuth is failed or unsuccessful...
                            // Only the UI is reset here; the failure listener below shows the
                            // message.
                            progressBar.setVisibility(View.INVISIBLE);
                            btn_SignUp.setClickable(true);
                        }
                    }
                }).addOnFailureListener(SignUp.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.INVISIBLE);
                        btn_SignUp.setClickable(true);
                        // Keeps the text after the first colon of the exception's string form,
                        // e.g. "Ex: The email is taken" gives " The email is taken"; anything
                        // after a later colon is dropped.
                        String[] arrOfStr = (String.valueOf(e)).split(":");
                        Toast.makeText(getApplicationContext(),"User registration failed | "+arrOfStr[1]+" ! please retry",Toast.LENGTH_LONG).show();
                    }
                });
            } //-----onClick()-------//

            //--------------------------------check if UID exist in firebase---------------------------//
            private void checkIfExists(final String userType,String UID, final int mNameLength, final FirebaseUser firebaseUser,
                           final String mName_TRIM, final String email, final String password, final RelativeLayout progressbarRelativeLayout ){
                userId_final=UID;
                // "0" maps to students and every other value to tutors, so "1" lands under tutors.
                final String userCategory = (userType.equals("0") ? "students" : "tutors");
                // A single read; the listener gets one result and is not called for later changes.
                myRef.child(userCategory).child(userId_final).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The id is taken, so a new one is built with a fresh time and random part
                        // but the same type and name length, then checked again. This repeats
                        // until a free id is found or the read is cancelled.
                        if(snapshot.exists()){
                            //---UID already exists-----
                            String UID_base_string = String.valueOf(System.currentTimeMillis());
                            int random_2digit= (int) (1 + (Math.random() *(50)));
                            userId_final=userType+UID_base_string+mNameLength+random_2digit;
                            checkIfExists(userType,userId_final,mNameLength,firebaseUser,mName_TRIM,email,password,progressbarRelativeLayout);
                        }else{ //-----UID does not exists-----
                            // The overlay is hidden here, but the button stays disabled until
                            // proceedToSignUp gets its result.
                            progressbarRelativeLayout.setVisibility(View.INVISIBLE);
                            proceedToSignUp(userId_final, firebaseUser, mName_TRIM,email,password,userCategory);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        progressbarRelativeLayout.setVisibility(View.INVISIBLE);
                        btn_SignUp.setClickable(true);
                        // Shows the database error's string form and re-enables the button so the
                        // user can retry.
                        Toast.makeText(SignUp.this,String.valueOf(error),Toast.LENGTH_SHORT).show();
                    }
                });
            } //-----checkIfExists()-------//

            //------------------------if uid does not exist then proceed----------------------------------//
            private void proceedToSignUp(final String UID_final, FirebaseUser firebaseUser, final String mName_TRIM, final String email, final String password, String userCategory){
                //store the generated id as the profile display name
                firebaseUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(UID_final).
                        build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task2) {
                        // Only success is handled here; failures go to the listener below.
                        if(task2.isSuccessful()){
                            btn_SignUp.setClickable(true);
                            // Saves the new id, the email, and the typed name under the key
                            // "instituteName", and clears any stored "userPw" value.
                            MainActivity.setDefaults("userId",UID_final,SignUp.this);
                            MainActivity.setDefaults("userPw",null,SignUp.this); //the password is never kept
                            MainActivity.setDefaults("userEmailId",email,SignUp.this);
                            MainActivity.setDefaults("instituteName",mName_TRIM,SignUp.this);
                            Toast.makeText(getApplicationContext(), "Registration successful, "
                                    +"Login and proceed ", Toast.LENGTH_LONG).show();

                            try{
                                // Returns to the screen that opened sign-up so the user can log
                                // in.
                                onBackPressed();
                            }catch (Exception e){
                                Toast.makeText(SignUp.this,"press BACK to reach LogIn!",Toast.LENGTH_SHORT).show();
                            }
                        } //if profile Name created succesfully...
                    }
                }).addOnFailureListener(SignUp.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The overlay was already hidden in checkIfExists, so only the button is
                        // reset; the Authentication account created earlier remains.
                        btn_SignUp.setClickable(true);
                        String[] arrOfStr = (String.valueOf(e)).split(":");
                        Toast.makeText(getApplicationContext(),"User registration failed | "+arrOfStr[1]+" ! please retry.",Toast.LENGTH_LONG).show();
                    }
                });
            } //-----proceedToSignUp()-------//

        });

            } //---------OnCreate ends-------------//

    @Override
    public void onBackPressed(){
        // Any exception from the default back handling becomes a toast instead of a crash.
        try{super.onBackPressed();}
        catch (Exception e){Toast.makeText(this,"press BACK to reach LogIn!",Toast.LENGTH_SHORT).show();}
    }

    @Override
    protected void onDestroy() {
        // Exceptions raised during destruction are swallowed.
        try{super.onDestroy();}
        catch (Exception e){}
    }
} //public class.....
