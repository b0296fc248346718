/*
 * Shows a tutor the students who answered one paper, and lets the tutor score each student and
 * share the results. onCreate reads the paper code and title from the launching intent. It then
 * attaches Firebase Realtime Database listeners under userData/tutors/<userId>/<paperCode> for the
 * paper details, the students' answers and the tutor's answer key, and these fill the fields and
 * lists that the menu actions and marking dialogs read later. Tapping a row loads that student's
 * answers into a dialog whose calculate button scores them, writes the mark back under
 * checkedStudentsId and shows a score card that can be shared as a JPEG. Non-premium users get a
 * banner and an interstitial ad, and a connectivity receiver registered in onStart and
 * unregistered in onStop toggles an offline snackbar.
 */
package com.garsarex.mymocktest;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * All state lives in fields and listener closures created in onCreate, so menu actions and dialog
 * buttons depend on the database callbacks having delivered first.
 */
public class ResultActivity extends AppCompatActivity {

    /**
     * Rows of the result list, shared with CheckanswerAdapter; every sort, insert or replace here
     * must be followed by adapter.notifyDataSetChanged() before the screen changes.
     */
    ArrayList<AnswerList> list=null;
    CheckanswerAdapter adapter;
    /**
     * databaseRef points at this paper's studentAnswers and checkedReference at its
     * checkedStudentsId, whose children hold each scored student's stored mark keyed by student
     * id.
     */
    DatabaseReference databaseRef,checkedReference;
    ListView lv_studentResponse,lv_tutorResponse;
    /**
     * Lines of the marking dialog: tutorList holds the answer key as " q : answer" and studentList
     * the chosen student's answers as "  q : answer"; the calculate button parses both by
     * splitting on the colon.
     */
    ArrayList<String> studentList,tutorList;
    int position,current_pos;      //position is used to keep track of the number of students
    private String current_name,current_mail,current_studentId;    //current_pos used to keep track of current students name & mail
    AlertDialog dialog;
    ListView lv;
    /**
     * Paper details copied from the paperDetails listener; they stay null until it delivers, and
     * the calculate button refuses to score while any of them is null.
     */
    private String finalPositiveMarks,finalTotalQ,finalNegativeMarks,finalQNType;
    /**
     * Shown in the info line and the PDF until the details arrive; afterwards it holds the stored
     * date, or null if paperDetails has no paperDate child.
     */
    private String finalPaperDate="...";

    /**
     * Defaults for title and institute, replaced from the intent extras and from saved preferences
     * in onCreate.
     */
    private String paperTitle="TestEasy";
    private String instituteName="TestEasy";
    /**
     * paperCode is part of every database path and of the shared test link; userMail comes from
     * the signed-in user and is printed in the PDF.
     */
    private String paperCode="null",userMail=null;
    /**
     * Read once in onCreate from saved preferences; it gates PDF export and both ads.
     */
    private boolean isPREMIUM;

    TextView logoText;
    ImageView logoSad;

    private InterstitialAd crInterstitialAd;
    private AdView adView;

    private LinearLayout adContainer;
    private Snackbar snackbar_noConnection;

    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the activity is
     * visible.
     */
    MyBroadCastReceiver2 myBroadCastReceiver2=new MyBroadCastReceiver2();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.resultmenu,menu);

        //show sort icon as the action view of the sort item
        ImageButton imageButton=new ImageButton(this);
        // An ImageButton as action view takes the taps that would otherwise reach
        // onOptionsItemSelected, so its listener forwards them; the button also gives the popup
        // menu a view to anchor to.
        imageButton.setBackground(getResources().getDrawable(R.drawable.ic_sort_black_24dp));
        MenuItem sortItem=menu.findItem(R.id.app_bar_list_reset);
        sortItem.setActionView(imageButton);
        sortItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(sortItem);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id=item.getItemId();

        // Premium users get the list exported with the total possible marks; others get a
        // dismissable dialog inviting them to subscribe.
        if(id==R.id.action_export_listAsPdf){
            if(isPREMIUM) {
                PdfMaker pdfMaker = new PdfMaker(ResultActivity.this);
                float totalMarks = 0;
                // Total possible marks is questions times marks per question, e.g. "20" and "2"
                // give 40; if either detail has not loaded or does not parse as a number, 0 is
                // passed.
                if ((finalTotalQ != null) && (finalPositiveMarks != null)) {
                    try {
                        totalMarks = Float.parseFloat(finalTotalQ) * Float.parseFloat(finalPositiveMarks);
                    } catch (Exception e) {
                        totalMarks = 0;
                    }
                }
                pdfMaker.createResultListPdf(list, paperTitle, instituteName, finalPaperDate, userMail, totalMarks);
            }else{
                AlertDialog dialog= new AlertDialog.Builder(this)
                        .setTitle("Try Premium !")
                        .setIcon(R.drawable.ic_pro_king)
                        .setMessage("This tool along with other useful features are included in Test Easy Premium subscription. " +
                                "Try Premium subscription to explore them all.")
                        .setCancelable(true)
                        .setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            return true;
        }
        else if(id==R.id.app_bar_list_reset){
            // The popup anchors to the sort icon set as action view; both of its entries reorder
            // the same list the adapter shows.
            PopupMenu popupMenu = new PopupMenu(getApplicationContext(),item.getActionView());
            popupMenu.inflate(R.menu.popup_menu_sort_list);
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id=item.getItemId();

                    if(id==R.id.item_sort_byMarks){  //sort in Marks descending order
                        if((list!=null) && (!list.isEmpty())) {
                            Collections.sort(list, new SortMarkDescending());

                            //set top students
                            float topMarks=list.get(0).marks;
                            // After the descending sort the first row holds the highest mark; each
                            // leading row with that mark gets the star badge, e.g. marks 9, 9, 7
                            // badge the first two and the loop stops at 7. A top mark of 0 gives
                            // no badge.
                            if(topMarks!=0){
                                  for(int x=0; x<list.size(); x++){    //loop the top student who scored topMarks
                                      if(list.get(x).marks==topMarks){
                                          AnswerList temp=list.get(x);
                                          // The row is rebuilt with the same name, mail, id and
                                          // mark, so only the icon changes.
                                          list.set(x,new AnswerList(temp.name,temp.email,temp.studentId,topMarks,R.drawable.ic_badge_star));
                                      }
                                      else{   //break out of loop if the student scored under topMarks
                                          break;
                                      }
                                  }
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ResultActivity.this,"List sorted in descending order",Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(ResultActivity.this,"Couldn't sort, list is empty",Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                    else if(id==R.id.item_sort_byName){    //sort by name
                        if((list!=null) && (!list.isEmpty())) {
                            // Rows keep their icons, so badges set by an earlier marks sort stay
                            // on their students.
                            Collections.sort(list, new SortByName());
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ResultActivity.this,"List sorted lexicographically",Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(ResultActivity.this,"Couldn't sort, list is empty",Toast.LENGTH_LONG).show();
                        }

                        return true;
                    }

                    return false;
                }
            });

            return true;
        }
        else if(id==R.id.action_share_ids){

            // The tutor's id and the paper code form the test link and the two ids students can
            // type in; the id falls back to the string "null" when none is saved.
            String userId=MainActivity.getDefaults("userId","null",this);
            String userLink="https://www.quizapp.example/"+paperCode+"/"+userId;

            //Generating Dynamic link
            try {
                // buildDynamicLink assembles the long link on the device synchronously, so a
                // failure here surfaces as an exception and is shown in the toast below.
                Uri link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(userLink))
                        .setDomainUriPrefix("https://links.quizapp.example")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.garsarex.mymocktest").setMinimumVersion(19).build())
                        .buildDynamicLink().getUri();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The text gives both the link and the raw ids; each id gets a ".cc" suffix that
                // the text itself tells students to ignore.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"\uD83C\uDF93Paper : "+paperTitle+"\uD83D\uDCC4"+"\n\n"
                        +"Appear for test with :"+"\n\n"+"Test link: "+link.toString()+"\n\n"+"*OR*"
                        +"\n"+"Copy & paste ids..."+"\n\n\uD83D\uDD10TEST ID : "+userId+".cc"
                        +"\n\uD83D\uDD10PAPER CODE : "+paperCode+".cc"+"\n\n"+"( P.S. the '.cc' part in the provided Ids are redundant )"+"\n"+"[ Regards : Test Easy\uD83D\uDCF1 ]");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share Test link with students");
                startActivity(shareIntent);
            }
            catch(Exception e){
                Toast.makeText(this,e+"",Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // position is the index where the next new student row goes and grows by one per insert;
        // current_pos is set by each row tap.
        position=0; current_pos=0;
        list=new ArrayList<>();
        isPREMIUM=MainActivity.getDefaultsBool("isPremium",false,this);

        //receive paper code
        Bundle extras = getIntent().getExtras();
        // Extras supply the paper code and title used in the database paths, the toolbar and the
        // info line; without extras the defaults stay.
        if (extras != null) {
            paperCode = extras.getString("paperCodePassed");
            paperTitle = extras.getString("paperTitlePassed");
        }
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(paperTitle);
        }
        logoSad=findViewById(R.id.imageView_logoSad);
        logoText=findViewById(R.id.tv_logoText);
        TextView tv_testInfo=findViewById(R.id.tv_testInfo);
        // Written now with the initial date text and rewritten each time the paper details arrive.
        tv_testInfo.setText(String.format("%s ; %s : %s", finalPaperDate, paperTitle, paperCode));

        // The sad logo and its text show while no student has answered; the answers listener hides
        // them.
        Animation topAnim= AnimationUtils.loadAnimation(this,R.anim.top_animation_button);
        logoSad.setAnimation(topAnim);
        logoSad.setVisibility(View.VISIBLE);
        logoText.setVisibility(View.VISIBLE);
        logoSad.startAnimation(topAnim);

        //get userMail ID of current user (used for pdf generation)
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null){
            userMail=user.getEmail();
        }

        //get name of the institute
        instituteName=MainActivity.getDefaults("instituteName","TestEasy",this);

        // Every database path below is built from this id and paperCode.
        String userId=MainActivity.getDefaults("userId","null",ResultActivity.this);

        final FloatingActionButton fab= findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only redraws the rows already held; no database query is made.
                adapter.notifyDataSetChanged();
                Toast.makeText(ResultActivity.this,"page refreshed.",Toast.LENGTH_SHORT).show();
            }
        });

        /*initialize audience network ad*/
        if(!isPREMIUM) {
            // Loaded up front so it can be ready when the user leaves; onBackPressed shows it only
            // if loading finished.
            this.crInterstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                // Closing the ad finishes the activity, because onBackPressed showed the ad
                // instead of leaving.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            crInterstitialAd.loadAd(
                    crInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        }
        /*finished ad initialization*/


        //receiving paper details
        final FirebaseDatabase rootNodeX= FirebaseDatabase.getInstance();
        DatabaseReference rootReferenceX= rootNodeX.getReference("userData");
        DatabaseReference referenceX=rootReferenceX.child("tutors").child(userId).child(paperCode).child("paperDetails");
        // A persistent listener: each change copies the five known children into the final*
        // fields; other keys are ignored and a missing key leaves its field null.
        referenceX.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshotX) {
                String qType=null,paperDate=null;
                String positiveMarks=null,negativeMarks=null,totalQ=null;
                for(DataSnapshot it: snapshotX.getChildren()){
                    String key=it.getKey();
                    switch (key){
                        case "paperDate":
                            paperDate=String.valueOf(it.getValue());
                            break;

                        case "positiveMarks":
                            positiveMarks=String.valueOf(it.getValue());
                            break;

                        case "negativeMarks":
                            negativeMarks=String.valueOf(it.getValue());
                            break;

                        case "totalQuestions":
                            totalQ=String.valueOf(it.getValue());
                            break;

                        case "QType":
                            qType=String.valueOf(it.getValue());
                            break;
                    }
                }

                // All five fields are replaced together, so a detail removed from the database
                // becomes null again and blocks scoring.
                finalPositiveMarks=positiveMarks;
                finalNegativeMarks=negativeMarks;
                finalTotalQ=totalQ;
                finalPaperDate=paperDate;
                finalQNType=qType;
                tv_testInfo.setText(String.format("%s ; %s : %s", finalPaperDate, paperTitle, paperCode));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) { }
        });

        //getting the student list
        FirebaseDatabase rootNode= FirebaseDatabase.getInstance();
        DatabaseReference rootReference= rootNode.getReference("userData");
        // The paper's node; its studentAnswers and checkedStudentsId children are kept in fields
        // for the row click and the calculate button.
        DatabaseReference reference=rootReference.child("tutors").child(userId).child(paperCode);
        databaseRef=reference.child("studentAnswers");
        checkedReference=reference.child("checkedStudentsId");

        // Runs again on every change under studentAnswers and walks every student each time. For
        // each one it reads students/<id> once for name and mail, then checkedStudentsId/<id> once
        // for the mark, so rows appear in the order those reads finish, not in database order.
        databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for(DataSnapshot it: snapshot.getChildren()){
                    String studentId=it.getKey();

                    if(studentId!=null){
                        // Any answering student hides the empty-list logo; nothing shows it again
                        // if students are later removed.
                        logoSad.clearAnimation();
                        logoSad.setVisibility(View.INVISIBLE);
                        logoText.setVisibility(View.INVISIBLE);

                        FirebaseDatabase dataNode= FirebaseDatabase.getInstance();
                        DatabaseReference dataReference= dataNode.getReference("userData");
                        DatabaseReference student_detailRef=dataReference.child("students").child(studentId);

                        student_detailRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                String name=null,mail=null;
                                // The child named "name" gives the name and any other child is
                                // taken as the mail, so with several other children the last one
                                // read wins; missing children leave null.
                                for(DataSnapshot it2: snapshot2.getChildren()){
                                    String key=it2.getKey();
                                    if(key.equals("name")){
                                        name=String.valueOf(it2.getValue());
                                    }
                                    else{
                                        mail=String.valueOf(it2.getValue());
                                    }
                                }    //end of student name & mail fetching loop

                                String finalName = name;
                                String finalMail = mail;
                                // A stored mark under checkedStudentsId means the student was
                                // already scored. That row gets the green check and the stored
                                // value, or 0 if the value is not a number. Unscored students get
                                // the arrow icon and 0. The answers listener runs again on every
                                // change, so a student already listed gets the row replaced.
                                checkedReference.child(studentId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // A new student is inserted at index position, which then
                                        // grows by one, so unsorted rows keep arrival order; after
                                        // a sort new rows still land at that index.
                                        int row = -1;
                                        for(int k=0; k<list.size(); k++){
                                            if(studentId.equals(list.get(k).studentId)) row = k;
                                        }
                                        if(dataSnapshot.exists()){
                                            float marks = 0;
                                            String value = String.valueOf(dataSnapshot.getValue());
                                            try {
                                                marks = Float.parseFloat(value);
                                            } catch (Exception e) {

                                            }
                                            AnswerList l = new AnswerList(finalName, finalMail, studentId, marks, R.drawable.ic_check_circle_green_24dp);
                                            if(row >= 0) list.set(row, l);
                                            else list.add(position++, l);
                                            adapter.notifyDataSetChanged();
                                        }
                                        else{
                                            AnswerList l = new AnswerList(finalName, finalMail, studentId,0, R.drawable.ic_keyboard_arrow_right_black_24dp);
                                            if(row >= 0) list.set(row, l);
                                            else list.add(position++, l);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        }); //end of student details listener

                    }
                }  //end of student answers loop
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The adapter wraps the same list the listeners fill; their callbacks run later on the
        // main thread, by which time the adapter exists.
        adapter=new CheckanswerAdapter(ResultActivity.this, list);
        lv = findViewById(R.id.listView_answers);
        lv.setAdapter(adapter);

        // checkView is inflated once and reused for every student's dialog; its two lists show the
        // student's answers beside the answer key.
        View checkView = getLayoutInflater().inflate(R.layout.checkresults_tutor,null);
        Button btn_calculate_marks = checkView.findViewById(R.id.button_calculateMarks);
        lv_tutorResponse=checkView.findViewById(R.id.listView_tutorResponse);  //listView for tutorAnswer to be shown
        lv_studentResponse=checkView.findViewById(R.id.listView_studentResponse);   //listView for studentResponse to be shown

        studentList=new ArrayList<>();   tutorList=new ArrayList<>();
        final ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,studentList);
        adapter1.notifyDataSetChanged();
        final ArrayAdapter<String> adapter2=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,tutorList);
        adapter2.notifyDataSetChanged();

        //feeding tutor responses into adapter
        DatabaseReference tutorAnsRef=reference.child("tutorAnswers");
        // A persistent listener keeps the answer key in tutorList, one " q : answer" line per
        // child, for the calculate button to compare with studentList.
        tutorAnsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {
                // every change delivers the whole key, which replaces the one shown
                tutorList.clear();
                adapter2.notifyDataSetChanged();
                if(dataSnapshot1.exists()){
                    for(DataSnapshot it1: dataSnapshot1.getChildren()){
                        String questionNo=it1.getKey();
                        String answer=String.valueOf(it1.getValue());
                        tutorList.add(" "+questionNo+" : "+answer);
                        adapter2.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Both dialog lists are bound to their adapters once; later updates only change the
        // backing lists.
        lv_studentResponse.setAdapter(adapter1);
        lv_tutorResponse.setAdapter(adapter2);

        // The score card, inflated once and refilled each time marks are calculated.
        View showMarksView=getLayoutInflater().inflate(R.layout.dialog_calculatedmarks,null);
        final TextView tev_name= showMarksView.findViewById(R.id.marks_name);
        final TextView tev_mail= showMarksView.findViewById(R.id.marks_mail);
        final TextView tev_correct= showMarksView.findViewById(R.id.marks_correctAns);
        final TextView tev_wrongAns= showMarksView.findViewById(R.id.marks_wrongAns);
        final TextView tev_unAnswered= showMarksView.findViewById(R.id.marks_unAnswered);
        final TextView tev_calculatedMarks= showMarksView.findViewById(R.id.marks_calculated);

        TextView tev_institute= showMarksView.findViewById(R.id.tv_from_institute);
        TextView tev_testAndDate= showMarksView.findViewById(R.id.tv_test_and_date);

        AdapterView.OnItemClickListener itmClick;
        itmClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int x, long id) {   //opens onItemClick of listView lv_answers

                 // The tapped row's index, name, mail and id are kept in fields; the calculate
                 // button uses them, so scoring applies to the last student opened.
                 current_pos=x;
                current_name=list.get(x).name;
                current_mail=list.get(x).email;
                current_studentId=list.get(x).studentId;
                tev_name.setText(current_name);
                tev_mail.setText(String.format("email : %s", current_mail));

                 // Emptied before the read so earlier answers don't mix with this student's; if
                 // the student has no answers node, nothing is added and no dialog opens.
                 studentList.clear();
                databaseRef.child(current_studentId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            for(DataSnapshot it2: snapshot.getChildren()){
                                String questionNo=it2.getKey();
                                String answer=String.valueOf(it2.getValue());
                                studentList.add("  "+questionNo+" : "+answer);
                                adapter1.notifyDataSetChanged();

                            }

                            AlertDialog.Builder builder1=new AlertDialog.Builder(ResultActivity.this);
                            builder1.setCancelable(true);
                            builder1.setTitle(list.get(x).name);

                            // A view can have only one parent, so checkView is detached from the
                            // previous dialog before being set on a new one; otherwise showing the
                            // second dialog would throw.
                            if(checkView.getParent()!=null){
                                ((ViewGroup)checkView.getParent()).removeView(checkView);
                            }

                            builder1.setView(checkView)
                                    .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            try {
                                // Kept in the field so the calculate button inside checkView can
                                // close this dialog before showing the score.
                                dialog =builder1.create();
                                if((!dialog.isShowing()) && (dialog!=null)){
                                    dialog.show();
                                }

                            }
                            catch(Exception e){
                                Toast.makeText(ResultActivity.this,"something went wrong! please try again",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }); //end of databaseRef listener

            }   //end of onItemClick event

        };

        lv.setOnItemClickListener(itmClick);

        btn_calculate_marks.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View view) {
                // The marking dialog closes first; the score card then takes its place.
                if(dialog.isShowing() && (dialog!=null)){
                    dialog.dismiss();
                }
                int numTutorQ=tutorList.size();
                float calculateMarks=0;
                int correctAns=0,wrongAns=0,unAnswered=0;
                float totalPossible=0;

                // Scoring needs all five paper details; if any is still null the tap shows a toast
                // and nothing is written.
                if((finalQNType !=null) && (finalPositiveMarks !=null) && (finalNegativeMarks !=null) &&
                        (finalTotalQ !=null) && (finalPaperDate !=null)){

                    // oneAnsValue splits a question's marks evenly over its correct options, e.g.
                    // " 3 : a,c" with 2 marks gives 1 per option. The student's matching line adds
                    // that value for each distinct option found in the key text, so "a" scores 1
                    // and "a,a" also 1; any option not found marks the question wrong and scores
                    // it 0.
                    if(finalQNType.equals("1")) { //partial marks for each right option, none if any option is wrong
                        float positiveM=Float.parseFloat(finalPositiveMarks);
                        float marksSum=0;
                        for(int x=0; x<numTutorQ; x++){
                            // Trimming then splitting "3 : a,c" on the colon gives "3" and "a,c"
                            // once each part is trimmed; the number before the colon pairs key and
                            // student lines.
                            String []qNoAns=tutorList.get(x).trim().split(":");

                            int tutorQNo=Integer.parseInt(qNoAns[0].trim());
                            float oneAnsValue=positiveM/qNoAns[1].trim().split(",").length;

                            for(short y=0; y<studentList.size(); y++){
                                String []stdQNoAns=studentList.get(y).trim().split(":");

                                if(tutorQNo==Integer.parseInt(stdQNoAns[0].trim())){    //ques no 'x' find
                                    String []answerByStudent=stdQNoAns[1].trim().split(",");

                                    float qMarks=0;
                                    for (String s : new LinkedHashSet<>(Arrays.asList(answerByStudent))) {   //each distinct answer of students' x th question
                                        // contains tests the option as a substring of the whole
                                        // key answer text.
                                        if(!qNoAns[1].trim().contains(s)){
                                            wrongAns++;
                                            qMarks=0;
                                            break;
                                        }
                                        qMarks+=oneAnsValue;
                                    }
                                    marksSum+=qMarks;
                                    // Only the first student line with this question number is
                                    // scored.
                                    break;
                                }  //end of ( if tutorQNo == stdQno ) statement
                            } //end of Y loop (studentList)

                        }

                        // Every answered question not counted wrong counts as correct, e.g. 8
                        // answers with 2 wrong give 6; unAnswered is key lines minus answer lines,
                        // so 10 and 8 give 2.
                        correctAns=studentList.size()-wrongAns;
                        // Each wrong question costs the negative mark once: a partial sum of 11
                        // with 2 wrong and 0.5 negative gives 10.
                        calculateMarks=marksSum-(wrongAns*Float.parseFloat(finalNegativeMarks));        //minus the wrong marks
                        unAnswered=tutorList.size()-studentList.size();
                        // The total possible uses totalQuestions from the details, not the number
                        // of key lines.
                        totalPossible=positiveM * Float.parseFloat(finalTotalQ);

                    }
                    else{ //compare whole "question : answer" entries
                        // Other types need the whole line to match after trim, which also removes
                        // the one versus two leading spaces the lists add. Each key line counts at
                        // most once, and every answer matching no key line counts as wrong.
                        for (String s : tutorList) {
                            for (String s1 : studentList) {
                                if (s.trim().equals(s1.trim())) {
                                    correctAns++;
                                    break;
                                }
                            }
                        }
                        wrongAns = studentList.size() - correctAns;

                        float mNeg = Float.parseFloat(finalNegativeMarks);
                        float mPos = Float.parseFloat(finalPositiveMarks);
                        // E.g. 6 correct, 2 wrong, 4 positive and 1 negative give 24 - 2 = 22, out
                        // of 4 x 10 = 40 for 10 questions.
                        calculateMarks = (correctAns * mPos) - (wrongAns * mNeg);
                        unAnswered = tutorList.size() - studentList.size();
                        totalPossible = mPos * Float.parseFloat(finalTotalQ);
                    }

                }
                else{  //Couldn't fetch data from internet
                    Toast.makeText(ResultActivity.this,"Failed to load data! please check your internet connection & try again...",Toast.LENGTH_LONG).show();
                    return;
                }

                //set calculate marks
                list.set(current_pos,new AnswerList(current_name,current_mail,current_studentId,calculateMarks,R.drawable.ic_check_circle_green_24dp));
                // The row at current_pos now shows the mark with the green check; the mark is also
                // stored under checkedStudentsId, where later loads of the list read it as this
                // student's stored mark.
                adapter.notifyDataSetChanged();

                //set marks to checked students ID directory in firebase DB
                checkedReference.child(current_studentId).setValue(calculateMarks);

                tev_correct.setText("correct responses : "+correctAns);
                tev_wrongAns.setText("wrong responses : "+wrongAns);
                tev_unAnswered.setText("unanswered : "+unAnswered);
                // Both values print with two decimals, e.g. 22 and 40 give "22.00/40.00".
                tev_calculatedMarks.setText(String.format("%s/%s", String.format("%.2f", calculateMarks), String.format("%.2f", totalPossible)));
                tev_institute.setText(String.format("From : %s\uD83C\uDF93", instituteName));
                tev_testAndDate.setText(String.format("\uD83D\uDCC4Paper : %s;  dated: %s", paperTitle, finalPaperDate));

                AlertDialog.Builder builder3=new AlertDialog.Builder(ResultActivity.this);
                if(showMarksView.getParent()!=null) {
                    ((ViewGroup)showMarksView.getParent()).removeView(showMarksView);
                }

                // The card can't be dismissed by tapping outside; SHARE CARD captures the dialog
                // window as an image and CANCEL closes it.
                builder3.setView(showMarksView)
                        .setCancelable(false)
                        .setPositiveButton("SHARE CARD", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertDialog dialog = (AlertDialog) dialogInterface;
                                try {
                                    takeScreenshot(dialog);
                                } catch (Exception e) {
                                    Toast.makeText(ResultActivity.this, "failed to take screenshot ! exception : "+e, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog marksDialog=builder3.create();
                marksDialog.show();

            }
        });

    }

    /**
     * Captures the dialog window through the drawing cache, writes it as a JPEG named
     * scorecard_<timestamp>.jpg in the external cache dir and passes the file to openScreenshot
     * for sharing.
     */
    public void takeScreenshot(AlertDialog dialog){
        // image name with a timestamp, saved in the external cache dir
        String now = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        // create bitmap screen capture
       try {
           View v = Objects.requireNonNull(dialog.getWindow()).getDecorView().getRootView();
           // The cache is on only for this capture; createBitmap copies it so the image survives
           // the cache being turned off again.
           v.setDrawingCacheEnabled(true);
           Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
           v.setDrawingCacheEnabled(false);

           File imageFile = new File(getExternalCacheDir(), "scorecard_"+now+ ".jpg") ;
           FileOutputStream outputStream = new FileOutputStream(imageFile);
           // Quality 100 is the highest JPEG setting; the stream is flushed and closed before the
           // file is shared.
           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
           outputStream.flush();
           outputStream.close();

           openScreenshot(imageFile);
       }
       catch(Throwable e){
           // Keeps only the text after the first colon of the error, e.g. "java.io.IOException: No
           // space" gives " No space".
           String message=String.valueOf(e);
           String splittedMsg=message.split(":")[1];
           Toast.makeText(this, "failed to take screenshot ! "+splittedMsg, Toast.LENGTH_SHORT).show();
       }
    }

    /**
     * Shares the saved file through FileProvider, whose authority is the package name plus
     * ".provider" and must match a provider declared with that authority; the read flag lets the
     * chosen app open the content URI.
     */
    private void openScreenshot(File imageFile) {
        Uri uri = FileProvider.getUriForFile(
                this,getPackageName()+".provider",
                imageFile);
        Intent intent = new Intent() ;
        intent.setAction(Intent.ACTION_SEND) ;
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        intent.setType("image/*") ;
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "share card via"));
    }

    /**
     * Lost connectivity shows an indefinite snackbar anchored above the ad container; regained
     * connectivity dismisses the one last shown.
     */
    private class MyBroadCastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();

            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                boolean noConnection=intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if(noConnection){
                    snackbar_noConnection =Snackbar.make(getWindow().getDecorView(),"No Internet connection !",Snackbar.LENGTH_INDEFINITE);
                    snackbar_noConnection.setAnchorView(adContainer);
                    snackbar_noConnection.show();
                }else{  //connected to internet
                    if((snackbar_noConnection!=null) && (snackbar_noConnection.isShown())){
                        snackbar_noConnection.dismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new banner is built on every start because onStop destroys the previous one;
        // removeAllViews drops the destroyed banner first.
        if(!isPREMIUM) {
            adContainer = findViewById(R.id.banner_container2);
            adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.removeAllViews(); // the banner destroyed at the last stop
            adContainer.addView(adView);
            adView.loadAd();
        }
        // Paired with the unregister in onStop, so each start registers the receiver exactly once.
        IntentFilter intentFilter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myBroadCastReceiver2, intentFilter2);
    }

    /**
     * Non-premium users with a loaded interstitial see it instead of leaving, and its dismissal
     * callback then finishes the activity; otherwise back acts normally.
     */
    @Override
    public void onBackPressed() {
        if(isPREMIUM){
            super.onBackPressed();
        }
        else {
            if (crInterstitialAd != null && crInterstitialAd.isAdLoaded()) {
                crInterstitialAd.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        // The banner is destroyed on every stop and rebuilt in onStart; the receiver registered in
        // onStart is released here.
        if(adView!=null){
            adView.destroy();
        }
        super.onStop();
        unregisterReceiver(myBroadCastReceiver2);
    }

    @Override
    protected void onDestroy() {
        // The interstitial exists only for non-premium users, hence the null check before
        // destroying it.
        if(crInterstitialAd!=null) {
            this.crInterstitialAd.destroy();
        }
        super.onDestroy();
    }
}
