/*
 * Shows the response sheet for a paper and drives its submission in one of two modes, chosen once
 * in onCreateView. When the hosting Main2Activity has userType_main2 equal to 1, the submit button
 * checks that every question is answered. It then resets the paper flags in MainActivity's stored
 * defaults and marks the matching paper slot in DatabaseCheckOngoing. A dialog follows whose
 * buttons update the drawer, the tabs and the creations grid. Otherwise, on a first attempt, a 3 s
 * delay leads into a CountDownTimer, and either its end or an early finish shows a results dialog
 * that passes the totals to DatabaseActivity, for non-premium users behind an interstitial ad when
 * one has loaded. The handler, countDownTimer and isFinishActivity are shared by these callbacks
 * and are torn down in onDestroyView and onDestroy, while onPause and onResume replace the banner
 * ad.
 */
package com.garsarex.mymocktest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FragmentTwo extends Fragment {

    /**
     * Which paper slot the last submission matched: 1 to 3 for paperCode1 to paperCode3. The
     * dialog buttons use it to pick the drawer item, and 0 matches no case in their switch.
     */
    private int position_tab = 0;
    View view;
    ListView lv;
    /**
     * Created only in the userType_main2 == 1 branch, so it stays null in the timed-test mode;
     * only the submit handler of that branch uses it.
     */
    private DatabaseCheckOngoing databaseCheckOngoing;
    private DatabaseIndexCount databaseIndexCount;
    /**
     * Built only for non-premium users on a first attempt. Its dismissal callback starts the
     * results activity, so showing it holds navigation back until the ad is closed.
     */
    private InterstitialAd myInterstitialAd_frgTwo;
    /**
     * Replaced by a new banner on every onResume and destroyed in onPause, in onDestroy and after
     * a successful submission.
     */
    private AdView adView2;
    /**
     * Looked up in the first onResume for non-premium users; while it is null, snackbars are shown
     * without an anchor.
     */
    private LinearLayout adContainer_frg2;
    /**
     * Read from stored defaults in onCreateView, which runs before onResume, so the banner check
     * there sees the stored value.
     */
    private boolean isPREMIUM = false;
    private Button btn_submit;
    private Context context;
    private CountDownTimer countDownTimer;
    /** Runs the countdown's delayed steps; onDestroyView drops the ones still pending. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts null and is set false in onCreateView before any callback reads it. It becomes true
     * when the test is finished early or the fragment is destroyed, and onFinish checks it so no
     * time-over dialog appears after that.
     */
    private Boolean isFinishActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_two, container, false);
        context = getContext();
        // The cast requires the host to be a Main2Activity; requireNonNull throws if the fragment
        // has no activity.
        Main2Activity activity = (Main2Activity) Objects.requireNonNull(getActivity());
        isFinishActivity = false;
        isPREMIUM = MainActivity.getDefaultsBool("isPremium", false, context);
        lv = view.findViewById(R.id.listView);
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.top_animation_button);
        final TextView attended = view.findViewById(R.id.textView_attended);
        final TextView timer = view.findViewById(R.id.tv_timer);
        final TextView tv_left = view.findViewById(R.id.tv_left);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar_frgTwo_load);
        final TextView textView = view.findViewById(R.id.tv_counter);
        final ImageView timerIcon = view.findViewById(R.id.imageView_timer_icon);
        // Inflated once with no parent and reused by every success or results dialog, so each use
        // first detaches it from the dialog that held it before.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialogsuccess_student, null);
        dialogView.setAnimation(anim);
        btn_submit = view.findViewById(R.id.button_submit);

        // Tapping the loader refreshes both counters from stored defaults, with missing keys read
        // as "0". For example, attended 7 and totalQuestions 10 show 7 and 3 left.
        progressBar.setOnClickListener(view -> {

            int attendedCount = Integer.parseInt(MainActivity.getDefaults("attended", "0", context));
            int totalCount = Integer.parseInt(MainActivity.getDefaults("totalQuestions", "0", context));
            attended.setText(String.valueOf(attendedCount));
            tv_left.setText(String.valueOf(totalCount - attendedCount));
        });

        // userType_main2 == 1 selects submission mode, where no timer is shown and the button
        // publishes the paper; every other value takes the timed-test path below.
        if (activity.userType_main2 == 1) {
            databaseCheckOngoing = new DatabaseCheckOngoing(context);
            databaseIndexCount = new DatabaseIndexCount(context);
            Menu menu = ((NavigationView) Objects.
                    requireNonNull(getActivity()).findViewById(R.id.nav_view)).getMenu();
            // Alpha pulses from fully visible to invisible over 500 ms, reversing forever. The
            // MAYBE,LATER button uses it to draw attention to the share action.
            Animation anim_blink = new AlphaAnimation(1, 0);
            anim_blink.setDuration(500);
            anim_blink.setInterpolator(new LinearInterpolator());
            anim_blink.setRepeatCount(Animation.INFINITE);
            anim_blink.setRepeatMode(Animation.REVERSE);

            // The timer, counter and loader are hidden because no countdown runs in this mode.
            progressBar.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);

            btn_submit.setOnClickListener(view -> {
                // Submission goes ahead only when isPaperReady is "1"; any other stored value
                // shows the publish-first snackbar.
                if (MainActivity.getDefaults("isPaperReady", "0", context).equals("1")) {
                    int attendedCount = Integer.parseInt(MainActivity.getDefaults("attended", "0", context));
                    int totalCount = Integer.parseInt(MainActivity.getDefaults("totalQuestions", "0", context));

                    // Every question needs a response: with attended 9 and totalQuestions 10 the
                    // snackbar appears and nothing is stored.
                    if (attendedCount != totalCount) {
                        Snackbar snackbar = Snackbar.make(view, "Found some responses empty ! " +
                                "please fill them all first and retry .", Snackbar.LENGTH_LONG);
                        if (adContainer_frg2 != null) {
                            snackbar.setAnchorView(adContainer_frg2);
                        }
                        snackbar.show();
                    } else {
                        // The paper codes are read before the flags below are reset, and the
                        // current code is matched against the three stored slots.
                        String current_paperCode = MainActivity.getDefaults("paperCode", "0", context);
                        String paperCode1 = MainActivity.getDefaults("paperCode1", "", context);
                        String paperCode2 = MainActivity.getDefaults("paperCode2", "", context);
                        String paperCode3 = MainActivity.getDefaults("paperCode3", "", context);
                        // Setting isPaperReady to "0" here means a second press of submit lands in
                        // the publish-first snackbar instead of submitting again.
                        MainActivity.setDefaults("isReady", "0", context);
                        MainActivity.setDefaults("totalQuestions", null, context);
                        MainActivity.setDefaults("isPaperReady", "0", context);
                        MainActivity.setDefaults("isPaperShareable", "1", context);
                        MainActivity.setDefaults("isPaperCodeTaken", "0", context);
                        // The profile count is passed, with the slot index 0 to 2 and the value 1,
                        // into updateData. If the current code matches no slot, no row is updated
                        // and position_tab keeps its previous value.
                        int count = (int) databaseIndexCount.getProfilesCount();
                        if (current_paperCode.equals(paperCode1)) {
                            databaseCheckOngoing.updateData(0, 1, count);
                            position_tab = 1;
                        } else if (current_paperCode.equals(paperCode2)) {
                            databaseCheckOngoing.updateData(1, 1, count);
                            position_tab = 2;
                        } else if (current_paperCode.equals(paperCode3)) {
                            databaseCheckOngoing.updateData(2, 1, count);
                            position_tab = 3;
                        }

                        MainActivity.setDefaults("isPaperPublished", "1", context);
                        // OngoingTests defaults to 0, so the first submission stores 1.
                        int i = Main2Activity.getInteger("OngoingTests", 0, context) + 1;
                        Main2Activity.setInteger("OngoingTests", i, context);
                        // The banner is destroyed before the modal dialog opens; the next onResume
                        // builds a new one.
                        if (adView2 != null) adView2.destroy();

                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        // A view can have only one parent, so without detaching dialogView from an
                        // earlier dialog, adding it to this one would throw when the dialog is
                        // shown.
                        if (dialogView.getParent() != null) {
                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                        }
                        builder.setView(dialogView);
                        //animation
                        dialogView.startAnimation(anim);
                        //text
                        builder.setMessage("You have successfully submitted the paper, " +
                                "proceed to share Test Link with exam aspirants...\n\n")
                                .setPositiveButton("SHARE LINK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the response list, clicks the activity's share
                                        // view and blanks the text of tab 2. It then opens the
                                        // drawer item for the matched slot and refreshes the grid
                                        // of the page-0 fragment, which instantiateItem returns
                                        // and which is cast to FragmentCreations.
                                        dialog.dismiss();
                                        lv.setAdapter(null);
                                        activity.findViewById(R.id.app_bar_share).callOnClick();
                                        TabLayout.Tab tab = activity.tabLayout.getTabAt(2);
                                        if (tab != null) tab.setText(null);
                                        // A position_tab of 0 hits no case, so no drawer item is
                                        // opened.
                                        switch (position_tab) {
                                            case 1:
                                                menu.performIdentifierAction(R.id.nav_paper1, 0);
                                                break;
                                            case 2:
                                                menu.performIdentifierAction(R.id.nav_paper2, 0);
                                                break;
                                            case 3:
                                                menu.performIdentifierAction(R.id.nav_paper3, 0);
                                                break;
                                        }
                                        ((FragmentCreations) activity.pagerAdapter.instantiateItem(activity.viewPager, 0)).refreshGridList();
                                    }
                                })
                                .setNegativeButton("MAYBE,LATER", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same cleanup as SHARE LINK, except that the share view
                                        // only starts blinking instead of being clicked, so
                                        // sharing is left to the user.
                                        dialog.dismiss();
                                        lv.setAdapter(null);
                                        activity.findViewById(R.id.app_bar_share).setAnimation(anim_blink);
                                        activity.findViewById(R.id.app_bar_share).startAnimation(anim_blink);
                                        TabLayout.Tab tab = activity.tabLayout.getTabAt(2);
                                        if (tab != null) tab.setText(null);
                                        switch (position_tab) {
                                            case 1:
                                                menu.performIdentifierAction(R.id.nav_paper1, 0);
                                                break;
                                            case 2:
                                                menu.performIdentifierAction(R.id.nav_paper2, 0);
                                                break;
                                            case 3:
                                                menu.performIdentifierAction(R.id.nav_paper3, 0);
                                                break;
                                        }
                                        ((FragmentCreations) activity.pagerAdapter.instantiateItem(activity.viewPager, 0)).refreshGridList();
                                    }
                                })
                                .create().show();
                    }
                    // The counters are refreshed after either branch. After a successful
                    // submission they show the values read before the flags were reset.
                    tv_left.setText(String.valueOf(totalCount - attendedCount));
                    attended.setText(String.valueOf(attendedCount));
                } else {
                    Snackbar snackbar = Snackbar.make(view, "paper is yet to publish ! " +
                            "please publish the paper first and then fill responses ", Snackbar.LENGTH_LONG);
                    if (adContainer_frg2 != null) {
                        snackbar.setAnchorView(adContainer_frg2);
                    }
                    snackbar.show();
                }
            });
        } else {
            // isFirstTimeToTest gates the timed attempt. The results button clears it, so a
            // recreated view takes the time-over branch instead.
            if (IntermediateActivity.isFirstTimeToTest) {
                // One intent is built here and shared by the ad's dismissal callback and both
                // results buttons, which add the extras before it is started.
                final Intent i = new Intent(getActivity(), DatabaseActivity.class);
                if (!isPREMIUM) {
                    // The interstitial is only loaded here; it is shown later if loading has
                    // finished by the time the results button is pressed.
                    myInterstitialAd_frgTwo = new InterstitialAd(context, "YOUR_INTERSTITIAL_PLACEMENT_ID");
                    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // The results buttons show the ad instead of starting the activity, so
                            // this callback is where navigation happens in that case.
                            startActivity(i);
                        }

                        // A load failure is only ignored here; the results buttons then find no
                        // loaded ad and start the activity directly.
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

                        }
                    };
                    myInterstitialAd_frgTwo
                            .loadAd(myInterstitialAd_frgTwo.buildLoadAdConfig()
                                    .withAdListener(interstitialAdListener)
                                    .build());
                }
                // Waits 3 s before hiding the loader and starting the countdown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);
                        // The duration comes from the stored duration1 value in milliseconds,
                        // defaulting to 20000 (20 s), with a tick every 1000 ms.
                        countDownTimer = new CountDownTimer(Integer.parseInt(MainActivity.getDefaults("duration1", "20000", context)), 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Splits the remaining time by subtracting the larger units:
                                // 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s,
                                // shown as 01 : 02 : 05.
                                timer.setText(String.format(Locale.getDefault(), "%02d : %02d : %02d ", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            }

                            @Override
                            public void onFinish() {
                                // Skipped once the test was finished early or the fragment was
                                // destroyed.
                                if (!isFinishActivity) {
                                    // The counts are read when time runs out and captured for the
                                    // results button below.
                                    int count = Integer.parseInt(MainActivity.getDefaults("attended", "0", context));
                                    int total = Integer.parseInt(MainActivity.getDefaults("totalQuestions", "0", context));
                                    View customView = getLayoutInflater().inflate(R.layout.progressbar, null);
                                    // A non-cancellable saving dialog stays up for 3 s before the
                                    // results dialog replaces it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    if (customView.getParent() != null) {
                                        ((ViewGroup) customView.getParent()).removeView(customView);
                                    }
                                    builder.setView(customView);
                                    builder.setMessage("Test time is over ! saving responses...");
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    timer.setText(R.string.timeOver);
                                    // Posted on the shared handler, so onDestroyView drops it if
                                    // the view goes away during those 3 s.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            alertDialog.dismiss();

                                            if (dialogView.getParent() != null) {
                                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setCancelable(false);
                                            builder.setView(dialogView);
                                            //animation
                                            dialogView.startAnimation(anim);

                                            builder.setPositiveButton("Check Responses", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.cancel();
                                                    lv.setAdapter(null);
                                                    // Disabling submit and clearing isFirstTimeToTest
                                                    // keep the attempt from being repeated.
                                                    btn_submit.setClickable(false);

                                                    IntermediateActivity.isFirstTimeToTest = false;

                                                    // Extras carry totalQuestions, attended and the
                                                    // paper title, which defaults to MockTest.
                                                    i.putExtra("totalQuestions", total);
                                                    i.putExtra("attended", count);
                                                    i.putExtra("paperTitle", MainActivity.getDefaults("PaperTitleForStudent", "MockTest", context));
                                                    // Non-premium users see the interstitial when it has
                                                    // loaded, and its dismissal then starts the
                                                    // activity; in every other case the activity starts
                                                    // at once.
                                                    if (!isPREMIUM) {
                                                        if (myInterstitialAd_frgTwo != null && myInterstitialAd_frgTwo.isAdLoaded()) {
                                                            myInterstitialAd_frgTwo.show();
                                                        } else {
                                                            startActivity(i);
                                                        }
                                                    } else {
                                                        startActivity(i);
                                                    }
                                                }
                                            }).create().show();
                                        }
                                    }, 3000);
                                }
                            }
                        };
                        // start runs only after the 3 s delay, so a FINISH press before then
                        // leaves countDownTimer null, which the null checks cover. The timer still
                        // starts later, but its onFinish is skipped because isFinishActivity is
                        // already true.
                        countDownTimer.start();
                    }
                }, 3000);
                // Here the submit button asks for confirmation before ending the test early;
                // CANCEL only closes the prompt and the countdown goes on.
                btn_submit.setOnClickListener(view -> new AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setMessage("sure to finish exam before assigned duration ?")
                        .setPositiveButton("FINISH", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The test ends here, so the countdown stops and no time-over
                                // dialog follows the results dialog below.
                                isFinishActivity = true;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                if (dialogView.getParent() != null) {
                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                }
                                // The counts are read at the moment of finishing, not when Check
                                // Responses is pressed.
                                int count = Integer.parseInt(MainActivity.getDefaults("attended", "0", context));
                                int total = Integer.parseInt(MainActivity.getDefaults("totalQuestions", "0", context));

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setView(dialogView);
                                dialogView.startAnimation(anim);
                                builder.setCancelable(false)
                                        .setPositiveButton("Check Responses", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                isFinishActivity = true;
                                                dialog.dismiss();
                                                lv.setAdapter(null);
                                                btn_submit.setClickable(false);

                                                timer.setText(R.string.timeOver);

                                                IntermediateActivity.isFirstTimeToTest = false;

                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }
                                                i.putExtra("totalQuestions", total);
                                                i.putExtra("attended", count);
                                                i.putExtra("paperTitle", MainActivity.getDefaults("PaperTitleForStudent", "MockTest", context));
                                                // Same choice between showing the ad and starting
                                                // the activity directly as in the time-over path.
                                                if (!isPREMIUM) {
                                                    if (myInterstitialAd_frgTwo != null && myInterstitialAd_frgTwo.isAdLoaded()) {
                                                        myInterstitialAd_frgTwo.show();
                                                    } else {
                                                        startActivity(i);
                                                    }
                                                } else {
                                                    startActivity(i);
                                                }
                                            }
                                        }).create().show();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show());
            } else {
                // A later visit: totals are zeroed, the list is emptied and submit is disabled,
                // leaving only the time-over label.
                MainActivity.setDefaults("totalQuestions", "0", context);
                progressBar.setVisibility(View.GONE);
                lv.setAdapter(null);
                btn_submit.setClickable(false);
                timer.setText(R.string.timeOver);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases both ads, and sets the flag so a late onFinish does nothing.
        if (adView2 != null) adView2.destroy();
        if (myInterstitialAd_frgTwo != null) myInterstitialAd_frgTwo.destroy();
        isFinishActivity = true;
        super.onDestroy();
    }

    /**
     * The countdown and its pending steps belong to this view: they stop with it, and a new view
     * starts its own.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) countDownTimer.cancel();
        // A null token removes every pending runnable on this handler, including the 3 s start
        // delay and the saving-dialog step.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView2 != null) adView2.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isPREMIUM) {
            adView2 = new AdView(context, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // The container is found on the first resume and kept. removeAllViews drops the banner
            // added at the previous resume, so only the new one is attached.
            if (adContainer_frg2 == null) {
                adContainer_frg2 = view.findViewById(R.id.banner_container1);
            }
            adContainer_frg2.removeAllViews();
            adContainer_frg2.addView(adView2);
            adView2.loadAd();
        }
    }
}
