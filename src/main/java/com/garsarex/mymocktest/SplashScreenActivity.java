/*
 * Shows an animated logo, reads the stored remember flag and user type, and opens the next screen
 * after a delay. Meanwhile it asks Firebase Dynamic Links for a link in the launching intent. For
 * a student it puts the link's paper code and test id in public static fields; for a user with no
 * stored type it sets toShowSnack instead. The delayed Runnable opens Main2Activity,
 * IntermediateActivity or MainActivity. mShouldFinish lets onStop close the splash after the
 * shared-element transition to MainActivity.
 */
package com.garsarex.mymocktest;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    //Variables
    Animation topAnim,bottomAnim;
    ImageView imageView;
    TextView tv_logo,tv_smallLogo;
    /**
     * 1 for tutor, 0 for student, and 2 when no known type is stored.
     */
    short user_type_numeric;
    int SPLASH_SCREEN_TIME;
    /**
     * Public static so other screens can read it; reset to false on each onCreate.
     */
    public static boolean toShowSnack;

    public static String paperCodeFromLink;
    public static String testIdFromLink;

    Boolean  mShouldFinish = false;
    //runs the delayed start of the next screen, dropped if the splash is closed first
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        // Reset first so values from an earlier launch don't carry over when this launch has no
        // link.
        paperCodeFromLink=null;
        testIdFromLink=null;
        toShowSnack=false;

        //animations
        topAnim = AnimationUtils.loadAnimation(this,R.anim.top_animation);
        bottomAnim = AnimationUtils.loadAnimation(this,R.anim.bottom_animation);
        //hooks
        imageView = findViewById(R.id.imageView_log);
        tv_logo = findViewById(R.id.textView_logo1);
        tv_smallLogo = findViewById(R.id.textView_logoSmall);
        //set animations on elements
        imageView.setAnimation(topAnim);
        tv_logo.setAnimation(bottomAnim);
        tv_smallLogo.setAnimation(bottomAnim);

        // "1" means the user chose to be remembered; "0" is used when nothing is stored.
        final String rememberValue = MainActivity.getDefaults("remember","0",this);
        String userTypeDefault = MainActivity.getDefaults("userType","2",this);

        // Matches the values SignUp stores ("1" Tutor, "0" Student); anything else, including the
        // default "2", maps to 2.
        if (userTypeDefault.equals("1")){
            user_type_numeric =1;
        }else if(userTypeDefault.equals("0")){
            user_type_numeric=0;
        }else{
            user_type_numeric=2;
        }

        //--------------------dynamic link handling---------------------------
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(SplashScreenActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The link data is null when the intent carries no dynamic link.
                        if(pendingDynamicLinkData !=null){
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if(deepLink !=null){
                                // A tutor is only told; no link values are saved.
                                if(user_type_numeric ==1) {
                                    Toast toast = Toast.makeText(SplashScreenActivity.this.getApplicationContext(),
                                            "INFO: You have to sign up as 'student' to appear for a test! currently you are a tutor", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }else if(user_type_numeric ==2){
                                    // With no stored type, only the flag is raised and the link's
                                    // values are not kept.
                                    toShowSnack = true;
                                }else {
                                    // The last two path segments are used, e.g. segments [x, P1,
                                    // T9] give paper code "P1" and test id "T9". With fewer than
                                    // two segments the first get throws and both stay null.
                                    List<String> deepLinkList = deepLink.getPathSegments();
                                    try {
                                        paperCodeFromLink = deepLinkList.get(deepLinkList.size() - 2);
                                        testIdFromLink = deepLinkList.get(deepLinkList.size() - 1);
                                    }catch (Exception e){/*do nothing if invalid link type given*/}//In Case indexOutOfBound Exception..
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SplashScreenActivity.this,String.valueOf(e),Toast.LENGTH_LONG).show();
                    }
                });

        // Tutors wait 1700 ms and everyone else 2500 ms; the value is set before the Runnable is
        // posted with it.
        if(user_type_numeric ==1){
            SPLASH_SCREEN_TIME=1700;
        }else{
            SPLASH_SCREEN_TIME=2500;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A remembered user skips login and the splash finishes at once; tutors and
                // non-tutors go to different screens.
                if(rememberValue.equals("1")){
                    if(user_type_numeric ==1) {
                        Intent intent=new Intent(SplashScreenActivity.this,Main2Activity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); //fade transition
                    }else {
                        Intent intent=new Intent(SplashScreenActivity.this,IntermediateActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); //fade transition
                    }
                }else{
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    // Pairs the logo image and text with the transition names "logo_image" and
                    // "logo_text" for the shared-element animation.
                    Pair[] pairs = new Pair[2]; // number of pairs no. of elements you want to transfer
                    pairs[0] = new Pair<View,String>(imageView,"logo_image");
                    pairs[1] = new Pair<View,String>(tv_logo,"logo_text");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SplashScreenActivity.this,pairs);
                    // If starting with the transition options throws, the screen is started
                    // without them.
                    try{
                        startActivity(intent,options.toBundle());
                    }catch (Exception e){
                        startActivity(intent);
                    }
                    //finish this activity in onStop() once the next screen has started
                    mShouldFinish=true;
                }//non logged in user ... start logging in activity

            } //run()
        },SPLASH_SCREEN_TIME); //handler


    } //oncreate()

    @Override
    protected void onStop() {
        super.onStop();
        // Only the MainActivity path sets the flag; the remembered paths have already called
        // finish().
        if(mShouldFinish)//Recheck the condition for finishing
            finish();
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending callback and message on this handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
} //public class...
