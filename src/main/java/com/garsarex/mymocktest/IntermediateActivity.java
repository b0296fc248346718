/*
 * Lets a signed-in student open a tutor's test. It takes a tutor id and paper code either from the
 * link fields on SplashScreenActivity or from an entry dialog, then reads the matching paper from
 * Firebase Realtime Database. startLoadingTest checks the tutor's premium flag, confirms the paper
 * exists and that the current user has no stored answers, requests each page into the static
 * list2, and fills the title, duration, marks and a numbered instruction list from the paper
 * details. The START button opens Main2Activity only once the ids were accepted, the agree box is
 * ticked and list2 holds pageCount pages. Failed lookups re-show the entry dialog through
 * reBuildEnterId, and a popup menu offers renaming, logout and account deletion.
 */
package com.garsarex.mymocktest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class IntermediateActivity extends AppCompatActivity
{
    //  on test details identification page
    private TextView tv_paperTitle , tv_paperDuration , tv_TotalQuestions , tv_maxMarks ;
    /**
     * Backing list of the instruction adapter. Numbered entries take their number from
     * instructions.size() at the moment they are added, and the first entry is an unnumbered
     * intro. So with the intro plus two fixed rules the size is 3, and the next entry added reads
     * "3.".
     */
    private ArrayList<String> instructions;
    /**
     * Question count parsed from the paper's totalQuestions detail. It is shown on screen, stored
     * for later screens, and multiplied by maxMarks to get the displayed maximum.
     */
    private int totalQ;
    private ListView listView_instruction;
    private  CheckedTextView checkedTextView ;
    /**
     * Mirrors the agree box. It is updated only by the box's click listener, which toggles the box
     * itself.
     */
    Boolean checked ;
    RelativeLayout rootLayout ;
    /**
     * Becomes true only after the paper was found and the current user had no stored answers. It
     * goes back to false if reading the paper details is cancelled, and the START button refuses
     * to continue while it is false.
     */
    Boolean isIdsTaken ;
    /**
     * Holds the positiveMarks value, which is the mark per correct response, not a total. The
     * display multiplies it by totalQ: 2.5 per question × 40 questions shows "Max. marks :
     * 100.00".
     */
    private float maxMarks ;
    /**
     * Banner ad created in onCreate. It is destroyed in onDestroy, and also as soon as the tutor
     * turns out to be premium.
     */
    private AdView adView_interMediate ;
    /**
     * Public static flag, reset to true on every onCreate of this screen.
     */
    public static boolean isFirstTimeToTest ;
    /**
     * Public static copy of the paper's "show" detail. It is 0 unless that detail is present.
     */
    public static int showResponses ;
    private ImageView imageView_menu ;
    /**
     * Public static list that receives one SampleView per page of the selected paper, added as
     * each page's read returns. The START button compares its size with pageCount.
     */
    public  static ArrayList<SampleView> list2 ;
    /** The paper's number of pages; the test starts only once list2 holds them all. */
    private long pageCount ;
    // answers already submitted by students for the selected paper
    private DatabaseReference checkedRef ;


    /**
     * Runs after onCreate, so by the time a missing sign-in is noticed, onCreate may already have
     * started loading or shown the id dialog.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        FirebaseAuth  firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser() ;
        // A null current user means no one is signed in. The user is sent to MainActivity, and
        // this screen finishes so the back key cannot return to it.
        if(user == null)
        {
            Toast.makeText(IntermediateActivity.this ,
                    "Please Login to your account" , Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Releases the banner ad's resources when the screen goes away. The null check covers a
        // destroy before the ad was created.
        if (adView_interMediate != null)
        {
            adView_interMediate.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intermediate);

        // Both gates start closed, so START shows the "Couldn't find/match" snackbar until a paper
        // has been accepted.
        checked = isIdsTaken =false ;
        isFirstTimeToTest = true ;
        maxMarks = 0 ;
        totalQ = 0;
        showResponses = 0 ;    // default false

        // clearing static data (previous data)
        list2 = new ArrayList<>();
        // Starts list2 with one placeholder entry built from two empty strings. startLoadingTest
        // clears the list before adding real pages, so the placeholder never reaches the test.
        list2.add(new SampleView("" , "") );

        // on test details identification page
        rootLayout = findViewById(R.id.intermediateLayout);
        listView_instruction = findViewById(R.id.listView_testInstructions);
        checkedTextView = findViewById(R.id.checkbox_agree) ;
        Button start_btn = findViewById(R.id.button_startTestStudent) ;
        tv_paperTitle = findViewById(R.id.tv_paperTitle_student) ;
        tv_paperDuration = findViewById(R.id.tv_paperDuration_student) ;
        tv_TotalQuestions = findViewById(R.id.tv_totalQ_student) ;
        tv_maxMarks = findViewById(R.id.tv_maxMarks_student) ;
        imageView_menu = findViewById(R.id.imageView_menu_dots);

        // Every opening starts as a non-premium test. The flag is set to true only when the
        // tutor's record holds an isPremium child.
        MainActivity.setDefaultsBool("isPremium" , false, this);


        // facebook ad loading
        AudienceNetworkAds.initialize(this);
        adView_interMediate = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout)findViewById(R.id.banner_container_intermediate)).addView(adView_interMediate);
        // The ad is requested right away, before the tutor is known. A premium result destroys it
        // afterwards.
        adView_interMediate.loadAd();

        // clear the stored test data upon opening Intermediate
        MainActivity.setDefaults("isReady" , "0" , getApplicationContext()) ;
        MainActivity.setDefaults("tutorId" , null , getApplicationContext()) ;
        MainActivity.setDefaults("paperCode" , null , getApplicationContext()) ;
        MainActivity.setDefaults("duration1" , null , getApplicationContext()) ;

        // instructions for the test
        instructions = new ArrayList<>() ;
        // Unnumbered intro at index 0. Because of it, the later numbered entries match their list
        // positions.
        instructions.add("Please read and understand the Test instructions so that you will be able to easily " +
                "navigate through the Test.");

        instructions.add("1. Once you click on 'START' button , the actual test time will begin right then.");
        instructions.add("2. Question paper with image supports easy pinch-zoom & double-tap-zoom feature.");

        // The adapter is built now but attached to the ListView only once a paper is accepted, so
        // no instructions show before that.
        final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(
                IntermediateActivity.this , R.layout.mytextview_sample , instructions);

        // Opens the overflow menu with three actions: rename, logout and delete account. Each
        // action confirms through a dialog before it acts.
        imageView_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final FirebaseAuth mAuth = FirebaseAuth.getInstance() ;
                PopupMenu popupMenu = new PopupMenu(IntermediateActivity.this , imageView_menu);
                popupMenu.inflate(R.menu.intermediate_menu);
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        switch (menuItem.getItemId())
                        {
                            case R.id.item_editUserName_inter :
                            {
                                // Inflated with no parent because the dialog supplies one. The
                                // same view is reattached if an empty name forces the dialog to be
                                // rebuilt.
                                final View view_edit = getLayoutInflater().inflate(R.layout.dialog_edit_username, null);
                                final TextInputEditText edt_userName = view_edit.findViewById(R.id.editText_edit_userName);
                                // Pre-fills the field with the stored "instituteName" value, or a
                                // single space when none is stored.
                                edt_userName.setText(MainActivity.getDefaults("instituteName", " ", IntermediateActivity.this));

                                final AlertDialog.Builder builder1 = new AlertDialog.Builder(IntermediateActivity.this);
                                builder1.setCancelable(true).setView(view_edit)
                                        .setPositiveButton("SAVE", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(final DialogInterface dialogInterface, int i)
                                            {
                                                // The text is not trimmed, so only a truly empty
                                                // field is rejected. A name of spaces is saved as
                                                // typed.
                                                final String newName = edt_userName.getText().toString();
                                                if (newName.isEmpty())
                                                {
                                                    // A view can have only one parent, and the dismissed
                                                    // dialog may still own this one. Detaching it first
                                                    // lets the builder attach it to a new dialog without
                                                    // an IllegalStateException.
                                                    if (view_edit.getParent() != null)
                                                    {
                                                        ((ViewGroup) view_edit.getParent()).removeView(view_edit);
                                                    }
                                                    // The positive button has already dismissed the
                                                    // first dialog, so a fresh dialog from the same
                                                    // builder is shown again, with the error set on the
                                                    // field.
                                                    builder1.setView(view_edit).create().show();
                                                    edt_userName.setError("field is empty");
                                                    edt_userName.requestFocus();
                                                }
                                                else
                                                {
                                                    // Writes the new name to
                                                    // userData/students/<userId>/name. The id comes from
                                                    // MainActivity's stored "userId", with "unknown" as
                                                    // the fallback.
                                                    FirebaseDatabase.getInstance().getReference("userData")
                                                            .child("students")
                                                            .child(MainActivity.getDefaults("userId", "unknown", IntermediateActivity.this))
                                                            .child("name").setValue(newName)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        // onComplete runs once the write finishes, and the
                                                        // local copy of the name is updated here when it
                                                        // succeeded.
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task)
                                                        {
                                                            // a failed write is reported by the failure listener below
                                                            if (!task.isSuccessful()) return;
                                                            dialogInterface.dismiss();
                                                            MainActivity.setDefaults("instituteName", newName, IntermediateActivity.this);
                                                            Toast.makeText(IntermediateActivity.this, "Changes updated successfully", Toast.LENGTH_SHORT).show();
                                                        }
                                                    })
                                                            .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e)
                                                        {
                                                            // Shows the exception's toString, which is its class
                                                            // name followed by its message.
                                                            Toast.makeText(IntermediateActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            }
                                        }).create().show();

                                break;
                            }

                            case R.id.item_logout_intermediate :
                            {
                                new AlertDialog.Builder(IntermediateActivity.this)
                                        .setTitle("Logout !")
                                        .setMessage("Are you sure, you want to logout from Test Easy ?")
                                        .setPositiveButton("LOGOUT", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                dialogInterface.dismiss();
                                                // Signs out of Firebase and then clears the stored
                                                // remember, userType and instituteName values.
                                                // Finishing before starting MainActivity keeps this
                                                // screen out of the back stack.
                                                mAuth.signOut();
                                                Intent myIntent = new Intent(IntermediateActivity.this ,MainActivity.class);
                                                MainActivity.setDefaults("remember" , "0" , IntermediateActivity.this);
                                                MainActivity.setDefaults("userType" ,null , IntermediateActivity.this);
                                                MainActivity.setDefaults("instituteName" ,null , IntermediateActivity.this);
                                                finish();
                                                startActivity(myIntent);
                                            }
                                        })
                                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .create().show();  // Showing the created and configured AlertDialog
                                return true;
                            }

                            case R.id.item_delete_account_intermediate :
                            {
                                new AlertDialog.Builder(IntermediateActivity.this)
                                        .setCancelable(true)
                                        .setTitle("Delete account !")
                                        .setMessage("Are you sure, you want to delete your account on Test Easy ?")
                                        .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                dialogInterface.dismiss();
                                                // Re-reads the current user at click time, since the
                                                // session may have ended after the menu opened.
                                                FirebaseUser user = mAuth.getCurrentUser();

                                                if (user != null)
                                                {
                                                    // Firebase can refuse the deletion, for example when
                                                    // the sign-in is not recent enough. The failure
                                                    // listener reports that, and the stored values are
                                                    // cleared only on success.
                                                    user.delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task)
                                                                {
                                                                    if (task.isSuccessful())
                                                                    {
                                                                        Toast.makeText(IntermediateActivity.this, "user account deleted successfully !",
                                                                                Toast.LENGTH_SHORT).show();

                                                                        Intent myIntent = new Intent(IntermediateActivity.this,MainActivity.class);
                                                                        MainActivity.setDefaults("remember", "0", IntermediateActivity.this);
                                                                        MainActivity.setDefaults("userType", null, IntermediateActivity.this);
                                                                        MainActivity.setDefaults("instituteName", null, IntermediateActivity.this);
                                                                        finish();
                                                                        startActivity(myIntent);
                                                                    }

                                                                }

                                                            })
                                                            .addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e)
                                                                {
                                                                    String exception = String.valueOf(e);
                                                                    // An exception's toString has the form "ClassName:
                                                                    // message". Splitting on ':' and taking index 1
                                                                    // gives the text after the first colon, so
                                                                    // "SomeException: try again" becomes " try again".
                                                                    String[] array = exception.split(":");
                                                                    Toast.makeText(IntermediateActivity.this, "Task Failed | " + array[1] + " !",
                                                                            Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                }
                                                else
                                                {
                                                    // Reached when no user is signed in at the moment
                                                    // DELETE is pressed.
                                                    Toast.makeText(IntermediateActivity.this,
                                                            "No user record found corresponds to the identifier !",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .create().show();
                                return true;
                            }
                        }
                        // Items this switch does not handle are left for other handling.
                        return false;
                    }

                    });

            }
        });


        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // A CheckedTextView does not change state when clicked, so the listener flips it
                // and copies the new state into checked.
                checkedTextView.toggle();
                checked = checkedTextView.isChecked();
            }
        });

        // Starting needs, in order: a found and unanswered paper, the agree box ticked, and every
        // page loaded. Each failed step shows its own snackbar, anchored to the checkbox.
        start_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                if(isIdsTaken)
                {
                    if (checked)
                    {
                        // Compares the number of pages that have arrived with the number the paper
                        // declared. For a three-page paper, START works only after all three page
                        // reads have added their entries. Until then list2 is smaller, and the
                        // "not loaded correctly" snackbar shows.
                        if(list2 != null && !list2.isEmpty() && list2.size() == pageCount)
                        {
                            Intent intent2 = new Intent(IntermediateActivity.this ,Main2Activity.class);
                            // Finishing before starting the test removes this screen from the back
                            // stack, so leaving the test does not return here.
                            finish();
                            startActivity(intent2);
                            // Replaces the default activity transition with a fade.
                            IntermediateActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                        else
                        {
                            Snackbar.make(rootLayout , "Paper was not loaded correctly, please check your internet connection !\n", Snackbar.LENGTH_SHORT)
                                    .setAnchorView(checkedTextView)
                                    .show();

                        }
                    }
                    else
                        {
                        Snackbar  snackbar = Snackbar.make(rootLayout , "Please click on the checkbox below and proceed.\n", Snackbar.LENGTH_SHORT);
                        snackbar.setAnchorView(checkedTextView);
                            snackbar.show();
                    }

                }
                else
                {
                    Snackbar.make(rootLayout , "Couldn't find/match the Ids provided! Please try again.\n", Snackbar.LENGTH_LONG)
                            .setAnchorView(checkedTextView).show();
                }

            }
        });

        // One id-entry view and one builder are shared by the first dialog, its validation
        // re-shows and every reBuildEnterId call, so typed ids survive a rebuild.
        final View view2 = getLayoutInflater().inflate(R.layout.enteridpw, null);
        final TextInputEditText tv_tutorId = view2.findViewById(R.id.editText_tutorId);
        final TextInputEditText tv_paperCode = view2.findViewById(R.id.editText_paperId);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true).setView(view2);

        // Validates both fields, shows a non-cancelable progress dialog and starts the lookup. An
        // empty field instead rebuilds the dialog with an error on the first empty field, tutor id
        // first.
        builder.setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                String tutor_id = tv_tutorId.getText().toString() ;
                String paperCode = tv_paperCode.getText().toString().trim();
                if(tutor_id.isEmpty())
                {

                    // Detaches the shared view from the dialog that just closed, so the builder
                    // can attach it to the new dialog.
                    if(view2.getParent() !=null)
                    {
                        ((ViewGroup)view2.getParent()).removeView(view2);
                    }
                    builder.setView(view2).create().show();
                    tv_tutorId.setError("field is required");
                    tv_tutorId.requestFocus();
                }
                else if(paperCode.isEmpty())
                {
                    if(view2.getParent() !=null)
                    {
                        ((ViewGroup)view2.getParent()).removeView(view2);
                    }
                    builder.setView(view2).create().show();
                    tv_paperCode.setError("field is required");
                    tv_paperCode.requestFocus();
                }

                else
                {
                    // The positive button closes the dialog anyway. The explicit calls make sure
                    // it is gone before the progress dialog appears.
                    if(dialogInterface != null)
                    {
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                    View view = getLayoutInflater().inflate(R.layout.progressbar , null);
                    TextView tv_progress = view.findViewById(R.id.tv_progress) ;
                    tv_progress.setText("just a sec...");
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(IntermediateActivity.this);
                    // Not cancelable, so the user waits. startLoadingTest or the catch below
                    // dismiss it once an answer or an error arrives.
                    builder1.setCancelable(false);
                    builder1.setView(view);
                    AlertDialog dialog_progress = builder1.create();
                    dialog_progress.show();

                    // paperCode is trimmed above and tutor_id inside startLoadingTest, so spaces a
                    // keyboard adds don't change the database path.
                    try
                    {
                        startLoadingTest( paperCode , tutor_id , dialog_progress , arrayAdapter1 , builder ,view2) ;
                    }
                    catch (DatabaseException e)
                    {
                        // An id holding '.', '#', '$', '[' or ']' makes no database path, so no
                        // paper matches it.
                        dialog_progress.dismiss();
                        // Shows the entry dialog again, with the same typed text, so the user can
                        // correct the ids.
                        reBuildEnterId(builder , view2);
                        Snackbar.make(view2 , "No result found! please ensure the Link/Ids entered are valid.\n" , Snackbar.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Built once from the shared builder. Taps outside it are ignored, while the back key can
        // still cancel it because the builder is cancelable.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // if test ids were entered through a link
        String testLinked = SplashScreenActivity.testIdFromLink ;
        // Link ids are read from static fields on SplashScreenActivity. Both must be non-null for
        // the link path to be used.
        String paperLinked = SplashScreenActivity.paperCodeFromLink ;

        if (testLinked != null && paperLinked != null)
        {

            View view = getLayoutInflater().inflate(R.layout.progressbar , null);
            TextView tv_progress = view.findViewById(R.id.tv_progress) ;
            // The link path shows its own progress dialog and skips the entry dialog. If the
            // lookup fails, reBuildEnterId shows the entry dialog so the ids can be typed.
            tv_progress.setText("Fetching data...") ;
            AlertDialog.Builder builderProgress = new AlertDialog.Builder(this);
            AlertDialog dialogProgress = builderProgress .setView(view).setCancelable(false).create() ;
            dialogProgress.show();

            // Uses the same adapter, builder and view as the manual path, so a failed link lookup
            // falls back to manual entry.
            startLoadingTest(paperLinked , testLinked ,dialogProgress ,arrayAdapter1 ,builder , view2);

        }
        else
        {
            // no ids from a link, ask the user to enter them
            if (!dialog.isShowing())
            {
                dialog.show();
            }
        }


    }

    /**
     * Issues independent single-value reads under userData/tutors/<tutorId>: the tutor record for
     * the premium flag, the paper's "papers link" node, then the paper's studentAnswers, and then
     * each page and paperDetails. All results arrive later through callbacks, so this method
     * returns before any of them. builder and view2 let failure paths re-show the id dialog, and
     * dialog_progress is dismissed when the lookup is refused, fails or starts loading.
     */
    private void startLoadingTest(final String paperCode, final String tutor_id, final AlertDialog dialog_progress, final ArrayAdapter<String> arrayAdapter1, final AlertDialog.Builder builder, final View view2)
    {
        // logic to check if test is premium or not
        FirebaseDatabase.getInstance().getReference("userData").child("tutors")
                .child(tutor_id.trim())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        if(dataSnapshot.exists())
                        {
                            for (DataSnapshot data : dataSnapshot.getChildren())
                            {
                                String key = data.getKey();

                                // Only the presence of a child named isPremium counts; its value
                                // is never read. The loop stops at the first match.
                                if(key != null && key.equals("isPremium"))
                                {
                                    MainActivity.setDefaultsBool("isPremium" , true, IntermediateActivity.this);

                                    // destroy the ad if it created
                                    if(adView_interMediate != null)
                                    {
                                        // Destroys the already loaded banner so no more ads show
                                        // for a premium tutor. The view is left in its container.
                                        adView_interMediate.destroy();
                                    }

                                    Toast.makeText(IntermediateActivity.this,
                                            "Premium test (No Ads) !", Toast.LENGTH_LONG).show();
                                    break;
                                }

                            }
                        }
                    }

                    // A cancelled premium read is ignored, so the test stays non-premium and the
                    // ad keeps running.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {

                    }
                });

        // Stored in a field because the nested listener reads it after this method has returned.
        checkedRef = FirebaseDatabase.getInstance().getReference("userData")
                .child("tutors").child(tutor_id.trim()).child(paperCode)
                .child("studentAnswers") ;
        // The children of this node are the pages, and their count becomes pageCount.
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("userData")
                .child("tutors").child(tutor_id.trim()).child(paperCode)
                .child("papers link") ;

        reference.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot1)
            {
                // A missing "papers link" node means the tutor id or paper code matched no paper.
                // The else branch then reopens the id dialog.
                if(dataSnapshot1.exists())
                {
                    checkedRef.addListenerForSingleValueEvent(new ValueEventListener()
                    {

                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            // Falls back to the string "null" when no user id is stored, and that
                            // string is used as the child key looked up.
                            String userId = MainActivity.getDefaults("userId", "null", IntermediateActivity.this);

                            // A child named after this user under studentAnswers marks the test as
                            // already taken. isIdsTaken stays false, so START stays blocked.
                            if (dataSnapshot.hasChild(userId))
                            {
                                // Showing a dialog can throw once the activity's window is gone.
                                // The toast then carries the same message.
                                try
                                {
                                    if(dialog_progress.isShowing())
                                    {
                                        dialog_progress.dismiss();
                                    }

                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(IntermediateActivity.this);

                                    builder1.setCancelable(true) ;
                                    builder1.setTitle("sorry !")
                                            .setMessage("looks like you have already appeared for the Test. You are not allowed to appear for the same test twice.")
                                            .setPositiveButton("OK , GOT IT", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i)
                                                {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .create().show();
                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(IntermediateActivity.this,
                                            "looks like you have already appeared for the Test." +
                                                    " You are not allowed to appear for the same test twice.", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                                {
                                // Attaching the adapter only now makes the instructions appear
                                // once the paper is accepted.
                                listView_instruction.setAdapter(arrayAdapter1);
                                // Drops the placeholder and any pages from an earlier lookup, so
                                // the count starts at zero for this paper.
                                list2.clear();

                                // Stored so later screens can find the paper. The tutor id is
                                // trimmed like the database path.
                                MainActivity.setDefaults("tutorId" , tutor_id.trim() , IntermediateActivity.this) ;
                                MainActivity.setDefaults("paperCode" , paperCode , IntermediateActivity.this) ;

                                // Page children are read by the names "0th page", "1th page" and
                                // so on. A node with three children gives pageCount 3 and requests
                                // "0th page", "1th page" and "2th page".
                                pageCount = dataSnapshot1.getChildrenCount();
                                for (int i = 0; i < dataSnapshot1.getChildrenCount(); i++)
                                {

                                    String pageNo = i + "th page";

                                    // Each page has its own read. list2 grows as those reads
                                    // return, after the loop and this callback have finished.
                                    reference.child(pageNo).addListenerForSingleValueEvent(new ValueEventListener()
                                    {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                        {
                                            // Both stay null when a key is missing. A page with no
                                            // children still adds an entry holding two nulls, so
                                            // the count still reaches pageCount.
                                            String text = null;
                                            String url = null;
                                            for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren())
                                            {
                                                String key = dataSnapshot2.getKey();
                                                if(key != null)
                                                {
                                                    if (key.equals("text"))
                                                    {
                                                        // String.valueOf gives "null" for a child with no
                                                        // value, not a null reference.
                                                        text = String.valueOf(dataSnapshot2.getValue());
                                                    }
                                                    else
                                                        url = String.valueOf(dataSnapshot2.getValue());
                                                }

                                            }
                                            list2.add(new SampleView(text, url));
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError)
                                        {
                                            // A cancelled page read adds nothing, so list2 stays
                                            // short of pageCount and START reports that the paper
                                            // was not loaded.
                                            Toast.makeText(IntermediateActivity.this, String.valueOf(
                                                    databaseError), Toast.LENGTH_LONG).show();

                                            if(dialog_progress.isShowing())
                                            {
                                                dialog_progress.dismiss();
                                            }

                                        }
                                    });
                                }
                                // The progress dialog closes as soon as the page reads are issued,
                                // not when they finish. The START button's size check covers pages
                                // still in flight.
                                if(dialog_progress != null)
                                {
                                    if (dialog_progress.isShowing())
                                    {
                                        dialog_progress.dismiss();
                                    }
                                }

                                // Reads title, duration, marks, question count and question type
                                // from paperDetails. Each recognised key updates the screen, the
                                // instruction list or stored values, and unknown keys are skipped.
                                FirebaseDatabase.getInstance().getReference("userData")
                                        .child("tutors").child(tutor_id.trim()).child(paperCode)
                                        .child("paperDetails")
                                        .addListenerForSingleValueEvent(new ValueEventListener()
                                        {

                                            // String.format is called without a locale here, which
                                            // this annotation allows.
                                            @SuppressLint("DefaultLocale")
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                            {
                                                if(dataSnapshot.exists())
                                                {
                                                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren())
                                                    {
                                                        String key = dataSnapshot2.getKey();
                                                        if(key != null)
                                                        switch (key)
                                                        {
                                                            case "duration" :
                                                            {
                                                                // The stored value is a number of minutes, parsed
                                                                // from its text form. A value that is not an integer
                                                                // makes parseInt throw inside this callback.
                                                                int duration = Integer.parseInt(String.valueOf(dataSnapshot2.getValue()));
                                                                tv_paperDuration.setText(String.format("Duration : %d min.", duration)) ;

                                                                instructions.add(instructions.size() + ". The predefined paper duration is " + duration + " minutes ,\n " +
                                                                        "you will have a countdown timer in the test response section , Keep track on it.");
                                                                arrayAdapter1.notifyDataSetChanged();

                                                                // Stored in milliseconds: 30 minutes becomes 30 × 60
                                                                // × 1000 = 1800000.
                                                                MainActivity.setDefaults("duration1" , String.valueOf(duration * 60 * 1000) ,  getApplicationContext());
                                                                // isReady is set to "1" by either the duration key
                                                                // or the totalQuestions key, whichever is read
                                                                // first.
                                                                MainActivity.setDefaults("isReady" , "1" , IntermediateActivity.this)  ;
                                                                break;
                                                            }

                                                            case  "positiveMarks" :
                                                            {
                                                                // Only the per-answer mark is kept here. The total
                                                                // is computed after the loop.
                                                                maxMarks = Float.parseFloat(String.valueOf(dataSnapshot2.getValue()));

                                                                instructions.add(instructions.size() + ". Each correct response" +
                                                                        " adds marks @ " + dataSnapshot2.getValue());
                                                                arrayAdapter1.notifyDataSetChanged();
                                                                break;
                                                            }

                                                            case  "negativeMarks" :
                                                            {
                                                                // The text form is trimmed and compared with "0". So
                                                                // "0" reports no negative marking, and a value such
                                                                // as "0.25" reports a deduction of 0.25.
                                                                if(String.valueOf(dataSnapshot2.getValue()).trim().equals("0"))
                                                                {
                                                                    instructions.add(instructions.size() + ". There is no negative marking for any incorrect response.");
                                                                }
                                                                else
                                                                    instructions.add(instructions.size() + ". Each wrong response will " +
                                                                            "deduct marks @ " + dataSnapshot2.getValue());
                                                                arrayAdapter1.notifyDataSetChanged();
                                                                break;
                                                            }

                                                            case  "totalQuestions" :
                                                            {
                                                                totalQ = Integer.parseInt(String.valueOf(dataSnapshot2.getValue()));
                                                                tv_TotalQuestions.setText(String.format("Total no. of questions : %d", totalQ)) ;
                                                                instructions.add(instructions.size() + ". The Paper consists of total "
                                                                        + totalQ + " number of questions.");
                                                                arrayAdapter1.notifyDataSetChanged();

                                                                MainActivity.setDefaults("isReady" , "1" , getApplicationContext()) ;
                                                                // Stored as text for later screens, next to isReady.
                                                                MainActivity.setDefaults("totalQuestions" ,
                                                                        String.valueOf(totalQ), getApplicationContext()) ;

                                                                break;
                                                            }

                                                            case  "QType" :
                                                            {

                                                                // Set as a static field on Main2Activity. 0 means
                                                                // one correct option, 1 means one or more correct
                                                                // options, and any other value means true-false.
                                                                Main2Activity.QuestionType = Integer.parseInt(String.valueOf(dataSnapshot2.getValue()));

                                                                if(Main2Activity.QuestionType == 0)
                                                                {
                                                                    instructions.add(instructions.size() + ". The Question Paper consists of Multiple choice " +
                                                                            "questions each having several alternatives out of which only one will be correct one.");
                                                                }
                                                                else if(Main2Activity.QuestionType == 1)
                                                                {
                                                                    instructions.add(instructions.size() + ". The Question Paper consists of Multiple choice questions " +
                                                                            "where one or more than one option(s) may be correct.");
                                                                }
                                                                else
                                                                {
                                                                    instructions.add(instructions.size() + ". The Question Paper mode is True-False type. choose the appropriate one.");
                                                                }
                                                                break;
                                                            }

                                                            case "NOption" :
                                                            {
                                                                // The option count is set as a static field on
                                                                // Main2Activity. It adds no instruction.
                                                                Main2Activity.NoOfOption = Integer.parseInt(String.valueOf(dataSnapshot2.getValue()));
                                                                break;
                                                            }

                                                            case "paperTitle" :
                                                            {
                                                                tv_paperTitle.setText(String.format("Paper : %s", dataSnapshot2.getValue()));
                                                                // The raw title is also stored under
                                                                // PaperTitleForStudent, without the "Paper : "
                                                                // prefix.
                                                                MainActivity.setDefaults("PaperTitleForStudent" , String.valueOf(dataSnapshot2.getValue()), IntermediateActivity.this) ;

                                                                break;
                                                            }

                                                            case "show"	:
                                                            {
                                                                // Parsed as an integer into the public static
                                                                // showResponses field.
                                                                showResponses = Integer.parseInt(String.valueOf(dataSnapshot2.getValue()));
                                                                break;
                                                            }
                                                        }

                                                    }
                                                    // Computed after all keys are read, so the order of
                                                    // positiveMarks and totalQuestions does not matter.
                                                    // A missing key leaves its value at 0, which shows
                                                    // "Max. marks : 0.00".
                                                    tv_maxMarks.setText(String.format("Max. marks : %.2f", (maxMarks*totalQ)));
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError)
                                            {
                                                // without the details (duration, questions) the test can't start
                                                isIdsTaken = false;
                                                Toast.makeText(IntermediateActivity.this, ""+databaseError, Toast.LENGTH_LONG).show();
                                            }
                                        });

                                // These two rules are added at once, before paperDetails arrives.
                                // With the intro and two fixed rules they are numbered 3 and 4,
                                // and the detail-based rules continue from 5 in whatever order
                                // their keys arrive.
                                instructions.add(instructions.size() + ". Once the timer gets out , your test will automatically" +
                                        " get finished or You can even submit the paper before by " +
                                        "just clicking on the 'SUBMIT' " + " button");

                                instructions.add(instructions.size() + ". Responses are saved automatically and " +
                                        "can be unchecked just by clicking on the questions numbers on the left side of the screen");

                                arrayAdapter1.notifyDataSetChanged();

                                // Set once the paper is accepted, before pages or details arrive.
                                // The page count check and the details read's cancel handler guard
                                // the rest.
                                isIdsTaken = true;
                            }

                        }

                        // If the answers check cannot run, the user is not let through. The
                        // progress dialog closes and the id dialog is shown again.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            if(dialog_progress.isShowing())
                            {
                                dialog_progress.dismiss();
                            }
                            reBuildEnterId(builder , view2);
                            Toast.makeText(IntermediateActivity.this, ""+databaseError, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {

                    // The paper was not found: the progress dialog closes, the id dialog returns
                    // and the snackbar is anchored to its view.
                    if(dialog_progress.isShowing())
                    {
                        dialog_progress.dismiss();
                    }

                    reBuildEnterId(builder ,view2);
                    Snackbar.make(view2 , "No result found! please ensure the Link/Ids entered are valid.\n" , Snackbar.LENGTH_SHORT).show();
                }

            }

            // The paper read itself was cancelled. The user gets the same recovery path as for a
            // missing paper, plus the error text.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                if(dialog_progress.isShowing())
                {
                    dialog_progress.dismiss();
                }

                reBuildEnterId(builder , view2);

                Toast.makeText(IntermediateActivity.this, ""+databaseError, Toast.LENGTH_LONG).show();

            }
        });



    }

    /**
     * Shows the id-entry dialog again from the shared builder. The view is detached from its old
     * dialog first, because a view can have only one parent, and the text typed earlier stays in
     * place. The new dialog also ignores taps outside it, like the first one.
     */
    private void reBuildEnterId(AlertDialog.Builder builder ,View view)
    {
        if (view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        builder.setView(view);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        // A dialog just created from the builder is never already showing, so it is always shown
        // here.
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * The back key asks for confirmation instead of closing the screen. The dialog is not
     * cancelable, so one of its two buttons must be chosen.
     */
    @Override
    public void onBackPressed() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        AlertDialog alertDialog = alert.setTitle("Test Easy")
                .setMessage("Are you sure, you really want to exit ?")
                .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Finishes only this screen, with no new activity started.
                        finish();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes the dialog and keeps the user on this screen.
                        dialogInterface.cancel();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();

    }

}
