package com.garsarex.mymocktest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.ads.AudienceNetworkAds;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {
    /**
     * Chooses the FAB menu shown when the setter tab (index 1) is selected: 0 hides both menus, 1
     * shows the upload menu and 2 shows the check-results menu. NavigationAsyncTask sets 2 for a
     * live test, openPaper sets 0 for a read-only saved paper, and the create flow and
     * terminateTest set 1.
     */
    private short whichFabToShow_tab2;
    /**
     * Request code for the ACTION_CREATE_DOCUMENT started in makePdf; when the save location comes
     * back, onActivityResult passes it to PdfMaker together with POSITION_TO_PDF.
     */
    private static final int PDF_FILE_REQUEST_CODE = 6000;
    /**
     * Request code matched in onActivityResult for a picked PDF, whose bytes are copied to the
     * cache, whose pages are rendered to images and appended to list1. It is package-visible,
     * unlike the export code above.
     */
    static final int OPEN_PDF_REQUEST_CODE = 7000;
    /**
     * Index into databaseIndexCount of the paper being exported. makePdf stores it before
     * launching the document picker because the result arrives later in onActivityResult, which
     * has no other way to know which paper was chosen.
     */
    private  int POSITION_TO_PDF;
    /**
     * True while FragmentTwo's list needs a fresh CustomAdapter. Code that swaps the paper in
     * list1 sets it; the page listener rebuilds the adapter when the answer tab is shown and
     * clears the flag only once the fragment's view exists, so a missed rebuild is retried on the
     * next visit.
     */
    private boolean isToRefreshAdapter;
    public static int NoOfOption = 4, QuestionType;
    /**
     * Set in onCreate from the stored user type, 1 for tutors and 0 for students, and public so
     * classes holding this activity can branch on it.
     */
    public int userType_main2;
    /**
     * Only one of the two adapters is created per launch: pagerAdapter in the tutor branch,
     * pagerAdapter2 in the student branch.
     */
    ViewPagerAdapter pagerAdapter;
    ViewPagerAdapter2 pagerAdapter2;
    /**
     * Cached handle to the answer-entry fragment, filled lazily by the page listener through
     * instantiateItem the first time that tab is selected.
     */
    private FragmentTwo fragmentTwo;
    public FloatingActionButton fab_button_add, fab_upload;
    private FloatingActionButton fab_checkResult, fab_finishTestExecution;
    public FloatingActionsMenu uploadMenu, checkResultsMenu;
    private FloatingActionsMenu fabMenu_frgCreations;
    public TabLayout tabLayout;
    public HackyViewPager viewPager;
    LinearLayout rootLayout;
    Button createNew, ongoingTests;
    public TutorPaperListAdapter tutorPaperListAdapter1;
    /**
     * The paper currently on screen, shared as a static list by TutorPaperListAdapter,
     * CustomAdapter and the loader tasks. A single SampleView1 with all three fields null is the
     * placeholder for an empty paper; onActivityResult drops it before appending PDF pages, and
     * the create and terminate flows put it back.
     */
    public static ArrayList<SampleView1> list1;
    DatabaseReference databaseRef;
    StorageReference mStorageRef;
    private String userType;
    private BillingClient billingClient;
    /**
     * Created with the activity and never reassigned, so onStart and onStop register and
     * unregister the same instance.
     */
    private MyBroadCastReceiver myBroadCastReceiver = new MyBroadCastReceiver();
    /**
     * Progress dialog of DeleteDataAsyncTask, kept in a field because it is created in
     * onPreExecute and closed in onPostExecute.
     */
    private AlertDialog progress_dialog_deleting;
    /**
     * Last "No Internet" snackbar shown by the receiver, kept so it can be dismissed when
     * connectivity returns.
     */
    private Snackbar snackBar_noInternet;
    /**
     * Local stores created only in the tutor branch of onCreate. DatabaseHelper, DatabaseHelper1
     * and DatabaseHelper2 hold the items (text and image path) of live slots 1, 2 and 3;
     * DatabaseIndexCount holds one row per saved paper with its title, date, image path and a
     * start/end range into DatabaseTaskList, which holds the items of saved papers.
     */
    DatabaseHelper databaseHelper;
    DatabaseHelper1 databaseHelper1;
    DatabaseHelper2 databaseHelper2;
    DatabaseIndexCount databaseIndexCount;
    DatabaseTaskList databaseTaskList;
    /**
     * Three rows, one per live-test slot numbered 0 to 2. getValue(slot) is 1 while the slot holds
     * a live test, and getTaskNo(slot) is the 1-based index of that test's paper in
     * databaseIndexCount, starting at 0.
     */
    DatabaseCheckOngoing databaseCheckOngoing;
    /**
     * Preference key mirroring the premium state; the tutor branch writes it from the subscription
     * flags and the student branch reads it instead of asking billing.
     */
    public static final String PREMIUM_KEY = "isPremium";
    /**
     * Assigned only in onCreate; later purchase callbacks change the preference flags but not this
     * field.
     */
    public boolean isPREMIUM = false;
    /**
     * Renderer and open page of the picked PDF, shared between onActivityResult, which opens the
     * renderer, and LoadPdfAsyncTask, which opens each page in turn and closes both when done.
     */
    private PdfRenderer.Page currentPage;
    private PdfRenderer pdfRenderer;
    /**
     * Cap on tests live at once, compared with the "OngoingTests" preference before a new test is
     * created: 1 normally, 3 for premium tutors.
     */
    private int Total_allowed_test = 1;

    /**
     * Writes an int to the default shared preferences; apply() updates the in-memory copy at once
     * and saves to disk in the background, so a following getInteger already sees the new value.
     * Used for the "OngoingTests" counter.
     */
    public static void setInteger(String key, int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    /**
     * Reads an int from the default shared preferences, giving defaultValue when the key is
     * absent.
     */
    public static int getInteger(String key, int defaultValue, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A signed-out user is sent back to the login activity and this one finishes.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() == null) {
            Toast.makeText(Main2Activity.this, "Please Login to your account", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Main2Activity.this, MainActivity.class));
            finish();
        }
        // Registered even when finishing above; a finishing activity still passes through onStop,
        // so the unregister there stays matched.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myBroadCastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay in step.
        unregisterReceiver(myBroadCastReceiver);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Window window = Main2Activity.this.getWindow();
        // Keeps the display from sleeping while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starting state: no exported paper chosen, the setter tab shows the upload menu, and the
        // answer list still needs its first adapter.
        POSITION_TO_PDF = 0;
        whichFabToShow_tab2 = 1;
        isToRefreshAdapter = true;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        rootLayout = findViewById(R.id.linearLayout_main2);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle draws the toolbar's drawer icon; syncState after addDrawerListener makes the
        // icon match whether the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Drawer clicks are routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        uploadMenu = findViewById(R.id.floatingActionsMenu);
        checkResultsMenu = findViewById(R.id.floatingActionsMenu_result);
        fabMenu_frgCreations = findViewById(R.id.fab_menu_start);
        fab_button_add = findViewById(R.id.button_add_pages);
        fab_upload = findViewById(R.id.button_publish_paper);

        // "1" selects the tutor setup; any other stored value leads to the student setup in the
        // else branch.
        String userTypeRefer = MainActivity.getDefaults("userType", null, this);
        if (userTypeRefer.equals("1")) {
          //current user is tutor :

            userType = "tutors";
            userType_main2 = 1;
          //create new dialog code....
            final View view = getLayoutInflater().inflate(R.layout.createnew, null);
            createNew = view.findViewById(R.id.button_start);
            ongoingTests = view.findViewById(R.id.button_checkResultNow);
            // These two FABs get their listeners each time a live slot is opened from the drawer,
            // so they act on the last opened slot.
            fab_checkResult = findViewById(R.id.fab_checkResults);
            fab_finishTestExecution = findViewById(R.id.fab_finishExecution);
            FloatingActionButton checkOngoingTests = findViewById(R.id.floatingActionButton_check_ongoing_start);
            FloatingActionButton createNewTests = findViewById(R.id.floatingActionButton_createNew_start);
            // Both start FABs collapse their menu first, then reuse the handlers of the hidden
            // buttons.
            createNewTests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabMenu_frgCreations.collapse();
                    createNew.callOnClick();
                }
            });
            checkOngoingTests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabMenu_frgCreations.collapse();
                    ongoingTests.callOnClick();
                }
            });
            // Tab 0 lists saved creations, tab 1 sets or shows a paper, and tab 2 takes answers;
            // tab 2 has no title until replaceFragment names it.
            pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Fresh-session preferences: the image picker is enabled, no questions are counted,
            // and isReady "0" marks the paper as unpublished, which the page listener checks
            // before opening tab 2.
            MainActivity.setDefaults("imagePickerClickable", "true", this);
            MainActivity.setDefaults("totalQuestions", "0", this);
            MainActivity.setDefaults("isReady", "0", this);
            pagerAdapter.add(new FragmentCreations(), "YOUR CREATIONS");
            pagerAdapter.add(new FragmentOne(), "SET PAPER");
            pagerAdapter.add(new FragmentTwo(), null);
            // Passing true makes the tab strip re-read titles whenever the adapter reports a
            // change.
            tabLayout.setupWithViewPager(viewPager, true);
            viewPager.setCurrentItem(0);
            pagerAdapter.notifyDataSetChanged();
            // With a limit of 2 all three pages stay alive, so the fragments that the page
            // listener, terminateTest and DeleteDataAsyncTask reach through instantiateItem keep
            // their views.
            viewPager.setOffscreenPageLimit(2);

            // Premium if any subscription flag stored by earlier billing checks is true. The
            // billing connection below starts only afterwards, so a purchase it confirms changes
            // isPREMIUM on the next creation of this activity.
            for (String skuID : PurchasePro.subscribeItemIDs) {
                if(MainActivity.getDefaultsBool(skuID, false,this)){
                    isPREMIUM = true;
                    break;
                }
            }
            // Non-premium tutors get the ads SDK initialised and one live test; premium tutors get
            // three. PREMIUM_KEY records the result for the student branch, which reads it on this
            // device.
            if (!isPREMIUM){
                  AudienceNetworkAds.initialize(this);
                Total_allowed_test = 1;
                MainActivity.setDefaultsBool(PREMIUM_KEY, false, this);
            } else {
                MainActivity.setDefaultsBool(PREMIUM_KEY, true, this);
                Total_allowed_test = 3;
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
             // Tab 0 shows only the creations menu, collapsed so it does not cover the grid.
             if(position == 0){
    //closing creation part menu if it is covering current viewing screen...
               uploadMenu.setVisibility(View.INVISIBLE);
               checkResultsMenu.setVisibility(View.INVISIBLE);
               fabMenu_frgCreations.setVisibility(View.VISIBLE);
               fabMenu_frgCreations.collapse();
                  }
      else if(position == 1){
          fabMenu_frgCreations.setVisibility(View.INVISIBLE);
      // Example: after a live test is opened from the drawer, whichFabToShow_tab2 is 2, so
      // selecting tab 1 shows the check-results menu and hides the upload menu.
      switch (whichFabToShow_tab2) {
          case 0 :  uploadMenu.setVisibility(View.INVISIBLE);
               checkResultsMenu.setVisibility(View.INVISIBLE);
               break;
          case 1 : uploadMenu.setVisibility(View.VISIBLE);
                    uploadMenu.collapse();
                    checkResultsMenu.setVisibility(View.INVISIBLE);
                    break;
          case 2 : uploadMenu.setVisibility(View.INVISIBLE);
                    checkResultsMenu.setVisibility(View.VISIBLE);
                    checkResultsMenu.collapse();
                    break;
          default : uploadMenu.setVisibility(View.INVISIBLE);
                    checkResultsMenu.setVisibility(View.INVISIBLE);
                    break;
           }
      }
             else {
          // Any other position is the answer tab, index 2, where all FAB menus are hidden.
          fabMenu_frgCreations.setVisibility(View.INVISIBLE);
          uploadMenu.setVisibility(View.INVISIBLE);
          checkResultsMenu.setVisibility(View.INVISIBLE);
          if(isToRefreshAdapter) {
              // instantiateItem fetches the page-2 fragment from the adapter; it is kept in
              // fragmentTwo so later visits skip the lookup.
              if(fragmentTwo == null)
              fragmentTwo = (FragmentTwo) pagerAdapter.instantiateItem(viewPager, 2);
              // An unpublished paper bounces the user back to the setter tab; isToRefreshAdapter
              // stays true, so the adapter is built on the first visit after publishing.
              if (MainActivity.getDefaults("isReady", "0", Main2Activity.this).equals("0")) {
                  viewPager.setCurrentItem(1, true);
                  Toast.makeText(Main2Activity.this, "paper is yet to PUBLISH ! please publish the paper first and then fill responses...", Toast.LENGTH_SHORT).show();

              } else {
                 //setting adapter to displays the paper questions correctly using Main2Activity.list1...
                  if (fragmentTwo.getView() != null) {
                   // A new CustomAdapter over this activity and fragment replaces the list's
                   // adapter, and the flag is cleared only after that, so a visit while the view
                   // is still null retries next time.
                   CustomAdapter customAdapter = new CustomAdapter(Main2Activity.this, fragmentTwo);
                   fragmentTwo.lv.setAdapter(customAdapter);
                     customAdapter.notifyDataSetChanged();
                     isToRefreshAdapter = false;
                  }
             }
           }
           }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

    //putting isPremium boolean to firebase userType based arrangement
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("userData").child(userType).
                    child(MainActivity.getDefaults("userId","unknown",this));
            // The premium flag is mirrored to the user's server node: set to 1 for premium,
            // removed otherwise. getItem(5) is the sixth drawer entry, which gets the badge
            // layout.
            if(isPREMIUM){
                databaseReference.child("isPremium").setValue(1);
                navigationView.getMenu().getItem(5).setActionView(R.layout.menu_image);
            }
            else
                databaseReference.child("isPremium").removeValue();
            // list1 starts as the single placeholder item, the same state the create and terminate
            // flows restore.
            list1 = new ArrayList<>();
            list1.add(new SampleView1(null, null, null));
            tutorPaperListAdapter1 = new TutorPaperListAdapter(this, list1, this);
            databaseHelper = new DatabaseHelper(this);
            databaseHelper1 = new DatabaseHelper1(this);
            databaseHelper2 = new DatabaseHelper2(this);
            databaseIndexCount = new DatabaseIndexCount(this);
            databaseTaskList = new DatabaseTaskList(this);
            databaseCheckOngoing = new DatabaseCheckOngoing(this);
            // First run creates the slot rows 0, 1 and 2, each with value 0 and task number 0,
            // meaning free; later code reads and updates these rows by slot number but inserts no
            // more.
            if(databaseCheckOngoing.getProfilesCount() == 0) {
                databaseCheckOngoing.insertData(0, 0, 0);
                databaseCheckOngoing.insertData(1, 0, 0);
                databaseCheckOngoing.insertData(2, 0, 0);
            }

//This is for billing process to service connection stuff...
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Once connected, the cached subscriptions are read and passed to
                    // handlePurchases, then each known SKU's preference flag is rewritten: true
                    // for a PURCHASED entry, false for any other state or when the SKU is missing.
                    // Example: SKUs [A, B] with only B purchased gives B true and A false.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                        if (queryPurchases != null && queryPurchases.size() > 0) {
                            handlePurchases(queryPurchases);
                        }
                        // Indexes of known SKUs seen in the list; the loop after it clears the
                        // flag of every known SKU not seen.
                        ArrayList<Integer> purchaseListSaved = new ArrayList<>();
                        if (queryPurchases != null && queryPurchases.size() > 0) {
                            for (Purchase purchase : queryPurchases) {
                                // Unknown SKUs give -1 from indexOf and are skipped.
                                int index = PurchasePro.subscribeItemIDs.indexOf(purchase.getSku());
                                if (index > -1) {
                                    purchaseListSaved.add(index);

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(index), true);
                                    } else {
                                        saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(index), false);
                                    }

                                }
                            }
                            for (int i = 0; i < PurchasePro.subscribeItemIDs.size(); i++) {
                                if (purchaseListSaved.indexOf(i) == -1) {
                                    saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(i), false);
                                }

                            }
                        }
                        //if no purchase history found, reset all purchase history
                        else {
                            // A null or empty list clears every subscription flag.
                            for (String skuID : PurchasePro.subscribeItemIDs) {
                                saveSubscribeItemValueToPref(skuID, false);
                            }
                        }

                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                // Only a toast is shown; no reconnection is attempted here.
                Toast.makeText(Main2Activity.this, "Error: service disconnected !", Toast.LENGTH_SHORT).show();
                }
            });

            // This builder is shared by the paper-code dialog and the dialogs re-shown on bad
            // input, so each setView or setPositiveButton call changes what the next create()
            // produces. ongoingTestDialog is built from it before any view is set and is only
            // dismissed, never shown.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog ongoingTestDialog = builder.create();
            ongoingTestDialog.setCanceledOnTouchOutside(false);
            // Opens the drawer and runs the "tests ongoing" item as if tapped, so the drawer lists
            // the live papers the user can open or terminate.
            ongoingTests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                    NavigationView navigationView1 = findViewById(R.id.nav_view);
                    Menu menu = navigationView1.getMenu();
                    menu.findItem(R.id.nav_testsOngoing).setChecked(true);
                    menu.performIdentifierAction(R.id.nav_testsOngoing, 0);
                }
            });

//create new code to run when user clicks create from fragment onCreate...
            createNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "1" means openPaperEditable just loaded a saved paper into list1, so it is
                    // kept and the flag consumed; otherwise the setter list is reset to the
                    // placeholder with the upload menu.
                    if (MainActivity.getDefaults("isFromGridView", "0", Main2Activity.this).equals("1")) {
                        MainActivity.setDefaults("isFromGridView", "0", Main2Activity.this);
                    } else {
                        list1.clear();
                        list1.add(new SampleView1(null, null, null));
                        tutorPaperListAdapter1.notifyDataSetChanged();
                        whichFabToShow_tab2 = 1;
                    }
                    // Marked untaken until the server step below succeeds.
                    MainActivity.setDefaults("isPaperCodeTaken", "0", Main2Activity.this);
                    // Example: a non-premium tutor with one live test has 1 < 1 false, so the
                    // limit dialog below is shown instead of the paper-code dialog.
                    if (getInteger("OngoingTests", 0, Main2Activity.this) < Total_allowed_test) {
                        final View dialogView = getLayoutInflater().inflate(R.layout.dialogpapercode, null);
                        final TextInputEditText editText_paperCode = dialogView.findViewById(R.id.editText_paperCode);
                        final TextInputEditText editText_paperTitle = dialogView.findViewById(R.id.editText_paperTitle);
                        // The same dialogView and builder are reused by every dialog re-shown
                        // after a validation error below.
                        builder.setView(dialogView);
                        builder.setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed like the student's entry, so a keyboard's trailing space
                                // makes no code that students can't type.
                                String paperCode = editText_paperCode.getText().toString().trim();
                                // The title is taken as typed, without trimming.
                                String paperTitle = editText_paperTitle.getText().toString();
                                // Pressing the positive button closes the dialog, so each invalid
                                // entry re-shows the same view in a new dialog with an error on
                                // the field. The view is first detached from the closed dialog
                                // because a view can have only one parent, and adding it again
                                // would throw IllegalStateException.
                                if (paperCode.isEmpty()) {
                                    if (dialogView.getParent() != null)
                                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                    AlertDialog dialog1 = builder.setView(dialogView).create();
                                    dialog1.show();
                                    editText_paperCode.setError("Papercode is required !");
                                    editText_paperCode.requestFocus();
                                } else if (paperTitle.isEmpty()) {
                                    if (dialogView.getParent() != null)
                                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                    AlertDialog dialog1 = builder.setView(dialogView).create();
                                    dialog1.show();
                                    editText_paperTitle.setError("Title is required !");
                                    editText_paperTitle.requestFocus();
                                } else if (paperCode.matches(".*[.#$\\[\\]].*")) {
                                    // The code names the paper's database node, and a node name
                                    // can't hold these characters.
                                    if (dialogView.getParent() != null)
                                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                    builder.setView(dialogView).create().show();
                                    // The pattern above matches when any of those five characters
                                    // appears anywhere, e.g. "math.1" is rejected while "math-1"
                                    // passes.
                                    editText_paperCode.setError("Papercode can't contain '.', '#', '$', '[' or ']' !");
                                    editText_paperCode.requestFocus();
                                } else {
                                    // Codes of the three slots; a terminated slot's code is reset
                                    // to "", which cannot match here because an empty code was
                                    // rejected above.
                                    String paperCode1 = MainActivity.getDefaults("paperCode1", "", Main2Activity.this);
                                    String paperCode2 = MainActivity.getDefaults("paperCode2", "", Main2Activity.this);
                                    String paperCode3 = MainActivity.getDefaults("paperCode3", "", Main2Activity.this);
                                    if (paperCode.equals(paperCode1) || paperCode.equals(paperCode2) || paperCode.equals(paperCode3)) {
                                        if (dialogView.getParent() != null)
                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                        AlertDialog dialogSimilarPaperCode=builder.setView(dialogView).create();
                                        dialogSimilarPaperCode.show();
                                        editText_paperCode.setError("There is already a test live with same paperCode,Please choose another!");
                                        editText_paperCode.requestFocus();
                                    } else {
                                        // Valid new code: the answer list will need rebuilding,
                                        // the entry dialog closes and a non-cancelable progress
                                        // dialog covers the server call.
                                        isToRefreshAdapter = true;
                                        dialog.cancel();
                                        MainActivity.setDefaults("isFromGridView", "0", Main2Activity.this);
                                        final AlertDialog.Builder builder3 = new AlertDialog.Builder(Main2Activity.this);
                                        builder3.setView(R.layout.progressbar_create_room);
                                        builder3.setCancelable(false);
                                        final AlertDialog dialog3 = builder3.create();
                                        dialog3.show();
                                        // Clears anything stored under
                                        // userData/tutors/<userId>/<paperCode> before the paper is
                                        // set. If the task fails, onComplete does nothing and the
                                        // failure listener closes the progress dialog and shows
                                        // the error.
                                        FirebaseDatabase.getInstance().getReference("userData").child("tutors").child(MainActivity.getDefaults("userId", "unknown", getApplicationContext())).child(paperCode).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task2) {
                                                if (task2.isSuccessful()) {
                                                    dialog3.dismiss();
                                                    Toast.makeText(Main2Activity.this, "room created successfully, set your paper now.", Toast.LENGTH_LONG).show();
                                                    // On success the new paper's preferences are reset:
                                                    // code and title stored, not ready, not shareable,
                                                    // nobody attended, image picker enabled.
                                                    MainActivity.setDefaults("isPaperCodeTaken", "1", Main2Activity.this);
                                                    MainActivity.setDefaults("paperCode", paperCode, Main2Activity.this);
                                                    MainActivity.setDefaults("paperTitle", paperTitle, Main2Activity.this);
                                                    MainActivity.setDefaults("isPaperReady", "0", Main2Activity.this);
                                                    MainActivity.setDefaults("isReady", "0", Main2Activity.this);
                                                    MainActivity.setDefaults("paperDate", null, Main2Activity.this);
                                                    MainActivity.setDefaults("imagePickerClickable", "true", Main2Activity.this);
                                                    MainActivity.setDefaults("totalQuestions", null, Main2Activity.this);
                                                    MainActivity.setDefaults("attended", "0", Main2Activity.this);
                                                    MainActivity.setDefaults("isPaperShareable", "0", Main2Activity.this);
                                                    // Read before the slot preferences are written, so
                                                    // the tab change below is skipped when the setter
                                                    // tab is already showing.
                                                    int current_state_tab = viewPager.getCurrentItem();

                                                    // The code and title go to the first slot whose
                                                    // getValue is 0; if neither slot 0 nor slot 1 is
                                                    // free, slot 3's keys are written. Example: slot 0
                                                    // live and slot 1 free gives paperCode2 and
                                                    // paperTitle2.
                                                    if ((databaseCheckOngoing.getValue(0) == 0)) {
                                                        MainActivity.setDefaults("paperCode1", paperCode, Main2Activity.this);
                                                        MainActivity.setDefaults("paperTitle1", paperTitle, Main2Activity.this);
                                                    } else if ((databaseCheckOngoing.getValue(1) == 0)) {
                                                        MainActivity.setDefaults("paperCode2", paperCode, Main2Activity.this);
                                                        MainActivity.setDefaults("paperTitle2", paperTitle, Main2Activity.this);
                                                    } else {
                                                        MainActivity.setDefaults("paperCode3", paperCode, Main2Activity.this);
                                                        MainActivity.setDefaults("paperTitle3", paperTitle, Main2Activity.this);
                                                    }
                                                    //  code for changing current_tab to paper setter tab...
                                                    Objects.requireNonNull(tabLayout.getTabAt(1)).setText("SET PAPER");
                                                    // Opening a live or saved paper renames tab 1 to its
                                                    // title, so the setter name is restored just above
                                                    // before the switch.
                                                    if(current_state_tab != 1)
                                                    viewPager.setCurrentItem(1, true);
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                dialog3.dismiss();
                                                Toast.makeText(Main2Activity.this, "" + e, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        // The dialog is created after the positive button is set, and outside taps
                        // do not close it.
                        final AlertDialog paperCodeDialog = builder.create();
                        paperCodeDialog.setCanceledOnTouchOutside(false);
                        paperCodeDialog.show();
                    } else {
                        // Limit reached: the paper-code dialog is not shown, and the user is
                        // offered a way to free a slot.
                        ongoingTestDialog.dismiss();
                        AlertDialog.Builder terminate_dialog_builder = new AlertDialog.Builder(Main2Activity.this);
                        // Premium users pick which live test to end: the button re-runs the
                        // ongoingTests handler, which opens the drawer list.
                        if (isPREMIUM) {
                            terminate_dialog_builder.setTitle("INFO !\n(3 tests are live currently)").setMessage("Maximum no. of live tests that can run at a time can't exceed 3,\n\nYou have to Terminate one test execution and then Create New.").
                                    setCancelable(true).setPositiveButton("TERMINATE ONE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ongoingTests.callOnClick();
                                }
                            }).create().show();
                        } else {
                            terminate_dialog_builder.setTitle("Try Premium / Terminate current test !").setMessage("Try Premium subscription to run maximum 3 tests at a time.\n\nElse you have to make current test execution terminated and then Create New.").
                                    setCancelable(true).setPositiveButton("TERMINATE CURRENT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Non-premium: the first slot with getValue 1 is terminated; i
                                    // + 1 turns the 0-based slot into the 1-based test number and
                                    // paperCodeN key, e.g. slot 1 live gives terminateTest(2,
                                    // paperCode2).
                                    for (int i = 0; i < 3; i++){
                                        if(databaseCheckOngoing.getValue(i) == 1){
                                            terminateTest(i+1, MainActivity.getDefaults("paperCode"+(i+1), "null", Main2Activity.this));
                                            break;
                                        }
                                    }
                                }
                            }).setNegativeButton("TRY PREMIUM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The purchase screen replaces this activity, which finishes.
                                    Intent intent = new Intent(Main2Activity.this, PurchasePro.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).create().show();
                        }
                    }

            }});
        } else {
//current user is student :

            pagerAdapter2 = new ViewPagerAdapter2(getSupportFragmentManager());
            // Student setup: two tabs, no FAB menus, and the drawer items for live tests, new
            // tests and premium are hidden.
            viewPager.setAdapter(pagerAdapter2);
            userType = "students";
            userType_main2 = 0;
            // attended is reset to "0" each time the student screen is created.
            MainActivity.setDefaults("attended", "0", this);
            pagerAdapter2.add(new FragmentOne(), "PAPER");
            pagerAdapter2.add(new FragmentTwo(), "FILL RESPONSES");
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(0);
            pagerAdapter2.notifyDataSetChanged();
            uploadMenu.setVisibility(View.GONE);
            checkResultsMenu.setVisibility(View.GONE);
            fabMenu_frgCreations.setVisibility(View.GONE);
            Menu menu = navigationView.getMenu();
            MenuItem menuItem1 = menu.findItem(R.id.nav_testsOngoing);
            MenuItem menuItem2 = menu.findItem(R.id.nav_addNewTest);
            MenuItem menuItem3 = menu.findItem(R.id.nav_purchase_premium);
            menuItem1.setVisible(false);
            menuItem2.setVisible(false);
            menuItem3.setVisible(false);

     // checking premium button and initializing fan premium variable value...
           isPREMIUM = MainActivity.getDefaultsBool(PREMIUM_KEY, false, this);
           // Students don't query billing; the premium state is the PREMIUM_KEY value last written
           // on this device, false if none.
           if (!isPREMIUM) {
               //not a premium user :
               AudienceNetworkAds.initialize(this);
           }



            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // For students the answer tab is index 1. Its adapter is rebuilt only while
                    // isToRefreshAdapter is true and isReady is "1"; otherwise a toast is shown
                    // and the flag stays set for the next visit.
                    if (position == 1 ) {
                      if(fragmentTwo == null)
                      fragmentTwo = (FragmentTwo)pagerAdapter2.instantiateItem(viewPager,1);
                      if(isToRefreshAdapter) {
                          if (MainActivity.getDefaults("isReady", "0", Main2Activity.this).equals("1")) {
                              if (fragmentTwo.getView() != null) {
                                  CustomAdapter customAdapter = new CustomAdapter(Main2Activity.this, fragmentTwo);
                                  fragmentTwo.lv.setAdapter(customAdapter);
                                  customAdapter.notifyDataSetChanged();
                                  isToRefreshAdapter = false;
                              }
                          } else {
                              Toast.makeText(Main2Activity.this, "Paper was not loaded correctly! Please check your internet connection and retry entering test room", Toast.LENGTH_LONG).show();
                          }
                       }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }// if else else  ends here...

       // Server node for this user: userData/<tutors|students>/<userId>, and a storage folder
       // named by the user id; the id falls back to "unknown" when none is stored.
       databaseRef = FirebaseDatabase.getInstance().getReference("userData").child(userType).child(MainActivity.getDefaults("userId", "unknown", this));
       mStorageRef = FirebaseStorage.getInstance().getReference().child(MainActivity.getDefaults("userId", "unknown", this));
//       For getting user name and email
        View hView = navigationView.getHeaderView(0);
        final TextView user = hView.findViewById(R.id.user);
        final TextView userMailView = hView.findViewById(R.id.userMail);
        ImageView imageView = hView.findViewById(R.id.imageView_user);
        // Premium users get a different header picture.
        if(isPREMIUM)
            imageView.setImageResource(R.drawable.ic_pro_king);
       ImageButton imageButton = hView.findViewById(R.id.imageButton_edit_userName);

        // With no user signed in (an expired session), onStart sends the user to log in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
        userMailView.setText(String.format("email : %s", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail()));
        // One-time read of the user node: the child named "name" is copied to the instituteName
        // preference and the header. A cancelled read leaves both untouched.
        databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String k = ds.getKey();
                        if (k != null && k.equals("name")) {
                            String value = String.valueOf(ds.getValue());
                            MainActivity.setDefaults("instituteName", value, Main2Activity.this);
                            user.setText(String.format("User : %s", value));
                        }

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Opens a dialog prefilled with the stored name. An empty entry re-shows the dialog with
        // an error; any other value is written to the node's "name" child, stored locally and
        // shown in the header without waiting for the server write.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
                View view_edit = getLayoutInflater().inflate(R.layout.dialog_edit_username, null);
                final TextInputEditText edt_userName = view_edit.findViewById(R.id.editText_edit_userName);
                edt_userName.setText(MainActivity.getDefaults("instituteName","Connection error !",Main2Activity.this));

                final AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
                builder.setCancelable(true).setView(view_edit).setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newValue = edt_userName.getText().toString();
                        if(newValue.isEmpty()){
                            // Same detach-then-re-show pattern as the paper-code dialog, needed
                            // because view_edit still belongs to the closed dialog.
                            if (view_edit.getParent() != null) {
                                ((ViewGroup) view_edit.getParent()).removeView(view_edit);
                            }
                            AlertDialog ad1 = builder.setView(view_edit).create();
                            ad1.show();
                            edt_userName.setError("field is empty");
                            edt_userName.requestFocus();
                           }
                        else{
                            databaseRef.child("name").setValue(newValue);
                            dialog.dismiss();
                            MainActivity.setDefaults("instituteName", newValue, Main2Activity.this);
                            user.setText(String.format("User : %s", newValue));
                            Toast.makeText(Main2Activity.this,"Changes updated successfully", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).create().show();



            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);
//creating custom share icon on the toolbar...
        ImageButton imageButton = new ImageButton(this);
        imageButton.setBackground(getResources().getDrawable(R.drawable.ic_menu_send));
        // A custom action view consumes taps itself, so its click listener forwards them to
        // onOptionsItemSelected with the share item to reach the share branch.
        final MenuItem share = menu.findItem(R.id.app_bar_share);
        share.setActionView(imageButton);
        share.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(share);
              }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Confirmation, then sign-out: the remember, userType and instituteName preferences are
        // cleared and this activity finishes before the login activity starts.
        if (id == R.id.action_signOut) {
            AlertDialog.Builder signOut = new AlertDialog.Builder(this).setTitle("Logout !")
                    .setMessage("Are you sure, you want to logout from Test Easy ?").setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  FirebaseAuth.getInstance().signOut();
                  Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                  MainActivity.setDefaults("remember", "0", Main2Activity.this);
                  MainActivity.setDefaults("userType", null, Main2Activity.this);
                  MainActivity.setDefaults("instituteName", null, Main2Activity.this);
                  Main2Activity.this.finish();
                  startActivity(intent);
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
            });
            AlertDialog logout = signOut.create();
              logout.show();
              return true;

        } else if (id == R.id.action_howTo_start) {
            // Falls through to the final return.
            howToStart();
                }
else if(id == R.id.action_share_app_testEasy){
            // Shares a fixed store link as plain text; any failure, including no app to handle it,
            // is ignored.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.garsarex.mymocktest\n"+"Try out the app on Google Play.";
                i.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(i, "Share Via  "));
             } catch(Exception e) {
                }
                return true;
            }

         else if(id == R.id.app_bar_share){
             //share icon clicked on main2 toolbar...

       //creating animation of share icon on the toolbar...
                                Animation anim = new AlphaAnimation(1, 0);
                                // Fading pulse for the share icon: opacity goes from 1 to 0 over
                                // 500 ms and back, repeating without end; it is started only when
                                // a paper is shareable.
                                anim.setDuration(500);
                                anim.setInterpolator(new LinearInterpolator());
                                anim.setRepeatCount(Animation.INFINITE);
                                anim.setRepeatMode(Animation.REVERSE);

         // Only tutors share, and only once isPaperShareable is "1".
         if (userType.equals("tutors")) {
                   //type 1 shareIntent......
                       if (MainActivity.getDefaults("isPaperShareable", "0", this).equals("1")){
                        //First animating clicked view here...
                           item.getActionView().startAnimation(anim);
                           final String userUniqueId = MainActivity.getDefaults("userId", "null", this);
                           final String paperCode = MainActivity.getDefaults("paperCode", "null", this);

                           String premiumString = "";
                           if(isPREMIUM)
                               premiumString = "*~PREMIUM*";
                           try {
                               // buildDynamicLink assembles the long link on the device without a
                               // network call; its path carries the paper code and then the user
                               // id. Any exception is shown as a toast.
                               Uri shortLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                   .setLink(Uri.parse("https://www.quizroom.example/" + paperCode + "/" + userUniqueId))
                                                                 .setDomainUriPrefix("https://links.quizroom.example")
                                                                 .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.garsarex.mymocktest")
                                                                       .setMinimumVersion(19)
                                                                       .build())
                                                                 .buildDynamicLink()
                                                                  .getUri();
                               Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
                               shareIntent1.setType("text/plain");
                               // The message offers both the link and the raw IDs, each with ".cc"
                               // appended; premium tutors' messages also carry the premium marker.
                               String link = "🎓Paper : " + MainActivity.getDefaults("paperTitle", "MockTest", this) + "📄  " + premiumString+
                                       "\n\nAppear for test with :" + "\n\nTest link: "+ shortLink.toString()  +
                                       "\n\n*OR*"
                                       + "\n" + "Copy & paste ids...\n\n" + "🔐TEST ID : " + userUniqueId + ".cc" + "\n🔐PAPER CODE : " + paperCode + ".cc" +
                                       "\n" + "\n( P.S. the '.cc' part in the provided Ids are redundant )";
                               shareIntent1.putExtra(Intent.EXTRA_TEXT, link);
                               startActivity(Intent.createChooser(shareIntent1, "Share Test link with students"));
                           } catch (Exception e) {
                             Toast.makeText(this,String.valueOf(e),Toast.LENGTH_LONG).show();
                           }
                       }
                       else {
                          Toast.makeText(this, "Paper is not ready to share !", Toast.LENGTH_SHORT).show(); }
                }
              }
              // Every branch except sign-out and app sharing ends here, handing the item to the
              // superclass.
              return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a fixed web address in whatever app handles it, with a toast if none can.
     */
    public void howToStart(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/watch?v=xaI8fN592rk&t=20s"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No app found to handle the action !", Toast.LENGTH_SHORT).show();
        }
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The three live-paper entries are looked up first because several branches show, hide or
        // rename them.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView  navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem paper1 = menu.findItem(R.id.nav_paper1);
        MenuItem paper2 = menu.findItem(R.id.nav_paper2);
        MenuItem paper3 = menu.findItem(R.id.nav_paper3);

        // createNew exists only in the tutor setup; the student setup hides this item.
        if (id == R.id.nav_addNewTest) {
            MainActivity.setDefaults("imagePickerClickable","true",this);
            drawerLayout.closeDrawer(GravityCompat.START);
            createNew.callOnClick();

        }
        else if (id == R.id.nav_testsOngoing) {
           // Shows one drawer entry per live slot, titled from paperTitleN. Count 0 hides all with
           // a toast; 1 shows the first slot whose getValue is 1; 2 checks each slot; 3 shows all.
           // Example: count 2 with slots 0 and 2 live shows paper1 and paper3.
           int noOfOngoingTest = getInteger("OngoingTests",0, this);
           if(noOfOngoingTest == 0){
               paper1.setVisible(false);
               paper2.setVisible(false);
               paper3.setVisible(false);
               Toast toast = Toast.makeText(this, "No test is live currently, please Create New.", Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
           }
           else if(noOfOngoingTest == 1){

               if(databaseCheckOngoing.getValue(0)==1){
                   paper1.setVisible(true);
                   paper1.setTitle(MainActivity.getDefaults("paperTitle1", "Paper1",this));
                   paper2.setVisible(false);
                   paper3.setVisible(false);
               }
               else if(databaseCheckOngoing.getValue(1)==1){
                   paper2.setVisible(true);
                   paper2.setTitle(MainActivity.getDefaults("paperTitle2", "Paper2",this));
                   paper1.setVisible(false);
                   paper3.setVisible(false);
               }
               else if(databaseCheckOngoing.getValue(2)==1){
                   paper3.setVisible(true);
                   paper3.setTitle(MainActivity.getDefaults("paperTitle3", "Paper3",this));
                   paper1.setVisible(false);
                   paper2.setVisible(false);
               }
           }
           else if(noOfOngoingTest == 2){
               if(databaseCheckOngoing.getValue(0) == 0)
                   paper1.setVisible(false);
               else {
                   paper1.setVisible(true);
                   paper1.setTitle(MainActivity.getDefaults("paperTitle1", "Paper1",this));
               }
               if(databaseCheckOngoing.getValue(1) == 0)
                   paper2.setVisible(false);
                else {
                   paper2.setVisible(true);
                   paper2.setTitle(MainActivity.getDefaults("paperTitle2", "Paper2",this));
               }
               if(databaseCheckOngoing.getValue(2) == 0)
                   paper3.setVisible(false);
               else {
                   paper3.setVisible(true);
                   paper3.setTitle(MainActivity.getDefaults("paperTitle3", "Paper3",this));
               }
           }
           else if(noOfOngoingTest == 3){
               paper1.setTitle(MainActivity.getDefaults("paperTitle1", "Paper1", this));
               paper2.setTitle(MainActivity.getDefaults("paperTitle2", "Paper2", this));
               paper3.setTitle(MainActivity.getDefaults("paperTitle3", "Paper3", this));
               paper1.setVisible(true);
               paper2.setVisible(true);
               paper3.setVisible(true);
           }
        }
        else if (id == R.id.nav_paper1) {
            // Opens live slot 1 read-only: the tab takes the paper title, the picker is locked,
            // and NavigationAsyncTask reloads list1 from databaseHelper with the results menu. The
            // two FABs are rebound to this slot's code, so they act on whichever slot was opened
            // last.
            isToRefreshAdapter = true;
            final String paperCodeThis = MainActivity.getDefaults("paperCode1", "null", this);
            final String paperTitleThis = MainActivity.getDefaults("paperTitle1", "Paper1", this);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(paperTitleThis);
            MainActivity.setDefaults("imagePickerClickable", "false", this);
            drawerLayout.closeDrawer(GravityCompat.START);
            int countQ1 = (int) databaseHelper.getProfilesCount();
            new NavigationAsyncTask().execute(countQ1,1);


            fab_checkResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkResultsMenu.collapse();
                    Intent intent4 = new Intent(Main2Activity.this, ResultActivity.class);
                    intent4.putExtra("paperCodePassed", paperCodeThis);
                    intent4.putExtra("paperTitlePassed", paperTitleThis);
                    startActivity(intent4);
                }
            });

            fab_finishTestExecution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                terminateTest(1, paperCodeThis);
                }
            });
        }

        else if (id == R.id.nav_paper2) {
            // Same as slot 1, using paperCode2, paperTitle2 and databaseHelper1.
            isToRefreshAdapter = true;
            final String paperCodeThis = MainActivity.getDefaults("paperCode2", "null", this);
            final String paperTitleThis = MainActivity.getDefaults("paperTitle2", "Paper2", this);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(paperTitleThis);
            MainActivity.setDefaults("imagePickerClickable", "false", this);
            drawerLayout.closeDrawer(GravityCompat.START);
            int countQ2 = (int) (databaseHelper1.getProfilesCount());
            new NavigationAsyncTask().execute(countQ2,2);


            fab_checkResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkResultsMenu.collapse();
                    Intent intent4 = new Intent(Main2Activity.this, ResultActivity.class);
                    intent4.putExtra("paperCodePassed", paperCodeThis);
                    intent4.putExtra("paperTitlePassed", paperTitleThis);
                    startActivity(intent4);
                }
            });

            fab_finishTestExecution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   terminateTest(2, paperCodeThis);
                }
            });
        }

        else if (id == R.id.nav_paper3) {
            // Same as slot 1, using paperCode3, paperTitle3 and databaseHelper2.
            isToRefreshAdapter = true;
            final String paperCodeThis = MainActivity.getDefaults("paperCode3", "null", this);
            final String paperTitleThis = MainActivity.getDefaults("paperTitle3", "Paper3", this);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(paperTitleThis);
            MainActivity.setDefaults("imagePickerClickable", "false", this);
            drawerLayout.closeDrawer(GravityCompat.START);
            int countQ3 = (int) databaseHelper2.getProfilesCount();
            new NavigationAsyncTask().execute(countQ3, 3);


            fab_checkResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkResultsMenu.collapse();
                    Intent intent4 = new Intent(Main2Activity.this, ResultActivity.class);
                    intent4.putExtra("paperCodePassed", paperCodeThis);
                    intent4.putExtra("paperTitlePassed", paperTitleThis);
                    startActivity(intent4);
                }
            });

            fab_finishTestExecution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  terminateTest(3, paperCodeThis);
                }
            });
        }

        else if (id == R.id.nav_about) {
            // Tutors get the about dialog; students are blocked while
            // IntermediateActivity.isFirstTimeToTest is true.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (userType.equals("tutors")) {
                openCreditDialog();
            } else if (IntermediateActivity.isFirstTimeToTest) {
                Toast.makeText(Main2Activity.this, "Test is live ! You are not allowed to navigate", Toast.LENGTH_LONG).show();
                return true;
            } else {
                openCreditDialog();
            }
        }
        else if (id == R.id.nav_share) {
            // Same store link as the toolbar's share entry, but with a toast when no app can take
            // it.
            drawerLayout.closeDrawer(GravityCompat.START);
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.garsarex.mymocktest\n"+"Try out the app on Google Play.";
                i.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(i, "Share With  "));
            } catch(Exception e) {
                Toast.makeText(this, "No default app found to perform the action !",Toast.LENGTH_LONG).show();
            }
                }
        else if (id == R.id.nav_developer_contact) {
            // Same tutor and student rule as the about entry.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (userType.equals("tutors")) {
                Intent intent = new Intent(Main2Activity.this, DeveloperContact.class);
                startActivity(intent);
            } else if (IntermediateActivity.isFirstTimeToTest) {
                Toast.makeText(Main2Activity.this, "Test is live! You are not allowed to navigate", Toast.LENGTH_LONG).show();
                return true;
            } else {
                Intent intent = new Intent(Main2Activity.this, DeveloperContact.class);
                startActivity(intent);
            }
        }
        else if(id == R.id.nav_send_feedback){
            drawerLayout.closeDrawer(GravityCompat.START);
            // ACTION_SENDTO with a bare mailto: limits the chooser to email apps; the address and
            // subject go in extras.
            try {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                String developerMail = "feedback@quizroom.example";
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{developerMail});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");

                startActivity(Intent.createChooser(i, "Send Feedback"));
            } catch (ActivityNotFoundException e) {
                // cannot send email for some reason
                Toast.makeText(Main2Activity.this, String.valueOf(e), Toast.LENGTH_LONG).show();
            }
        }
         else if (id == R.id.nav_privacy_policy) {
        drawerLayout.closeDrawer(GravityCompat.START);
        String link="https://www.quizroom.example/privacy-policy.html";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(link));
            // resolveActivity avoids ActivityNotFoundException when no app can view the page; in
            // that case nothing happens.
            if(intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
              }
        else if (id == R.id.nav_purchase_premium){
            // The drawer is left as is, since this activity finishes.
            Intent intent = new Intent(this, PurchasePro.class);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.nav_logout_from_app) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Same logout steps as the toolbar's sign-out.
            new AlertDialog.Builder(this).setMessage("Sure to Logout from app ?").setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    MainActivity.setDefaults("remember", "0", Main2Activity.this);
                    MainActivity.setDefaults("userType", null, Main2Activity.this);
                    MainActivity.setDefaults("instituteName", null, Main2Activity.this);
                    Main2Activity.this.finish();
                    startActivity(intent);
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
         }
        else if (id == R.id.nav_delete_my_account) {
            drawerLayout.closeDrawer(GravityCompat.START);
            final AlertDialog.Builder delete_builder = new AlertDialog.Builder(this);
            // The auth account is deleted first; only after success is the user's database node
            // removed, the local preferences cleared and the login screen opened.
            delete_builder.setCancelable(true).setTitle("Delete account !").setMessage("Are you sure, you want to delete your account on Test Easy ?").setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // With no signed-in user, a toast is shown and nothing is deleted.
                    if(user != null)
                    user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                           if(task.isSuccessful()){
                               try {
                                   databaseRef.removeValue();
                              } catch (Exception e){
                               }
                               Toast.makeText(Main2Activity.this, "user account deleted successfully !", Toast.LENGTH_SHORT).show();
                               Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                               MainActivity.setDefaults("remember", "0", Main2Activity.this);
                               MainActivity.setDefaults("userType", null, Main2Activity.this);
                               MainActivity.setDefaults("instituteName", null, Main2Activity.this);
                               finish();
                               startActivity(intent);
                           }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The toast shows the text after the first colon of the exception
                            // string, e.g. "X: reason" gives " reason".
                            String[] arr1 = String.valueOf(e).split(":");
                        Toast.makeText(Main2Activity.this, "Task Failed | "+arr1[1]+" !", Toast.LENGTH_LONG).show();
                        }
                    });
                    else
                        Toast.makeText(Main2Activity.this, "No user record found corresponds to the identifier !", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                }
            }).create().show();

        }


  // Returning true marks the tapped item as selected in the drawer.
  return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if(resultCode == Activity.RESULT_OK && data != null) {
            // Export of a saved paper: POSITION_TO_PDF, set by makePdf, picks the paper, and the
            // stored institute name is passed into the document.
            if (requestCode == PDF_FILE_REQUEST_CODE) {
                Uri uri = data.getData();
                PdfMaker pdfMaker = new PdfMaker(this);
                String s = MainActivity.getDefaults("instituteName","Institute:...",this);
                pdfMaker.createPDFiText(POSITION_TO_PDF, s,  rootLayout, uri);
            } else if (requestCode == OPEN_PDF_REQUEST_CODE) {
                Uri uri = data.getData();
                // PdfRenderer needs a seekable file descriptor, which a content stream does not
                // give, so the picked document is first copied into a cache file named by the
                // current time in milliseconds.
                File output = new File(getCacheDir(), System.currentTimeMillis() + ".pdf");
                try {
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         FileOutputStream out = new FileOutputStream(output)) {
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_ONLY);

                    if (parcelFileDescriptor != null) {
                        try {
                            // The renderer throws IOException for a damaged file and
                            // SecurityException for a password-protected one; the descriptor is
                            // closed in that case because no renderer owns it.
                            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                        } catch (SecurityException | IOException e) {
                            parcelFileDescriptor.close();
                            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // dropping the empty placeholder item before adding the pdf pages..
                        if (list1.get(0).image == null && list1.get(0).text == null)
                            list1.clear();
                        // Pages are rendered off the main thread; the task closes the page and the
                        // renderer when finished.
                        new LoadPdfAsyncTask().execute(pdfRenderer.getPageCount());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, String.valueOf(e), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 6500) {
                Uri uri = data.getData();
                PdfMaker pdfMaker = new PdfMaker(this);
                pdfMaker.exportListToPDF(list1, uri, this.getWindow().getDecorView());
            } else {
                // receiving receipt from edit page :
                for (int i = 0; i < list1.size(); i++) {
                    // Any other request code is read as an index into list1: if an item exists
                    // there, the "scannedResult" Uri from the extras replaces it with a half-size
                    // thumbnail and a file path, dropping its text. Example: code 2 with five
                    // items replaces item 2; code 7 matches nothing.
                    if (requestCode == i) {
                        Bundle b = data.getExtras();
                        Uri uriEdit = b.getParcelable("scannedResult");
                        String s = getPathFromUriNew(uriEdit);
                        Bitmap thumbImage = null;
                        try {
                            // A failed thumbnail leaves the item without a picture but keeps its
                            // path.
                            thumbImage = getThumbnail(uriEdit);
                        } catch (IOException e) {
                        }
                        list1.set(requestCode, new SampleView1(null, thumbImage, s));

                        tutorPaperListAdapter1.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the uri twice because the first, bounds-only pass consumes its stream.
     */
    private Bitmap getThumbnail(Uri uri) throws IOException {

        try (InputStream input = this.getContentResolver().openInputStream(uri);
             InputStream input2 = this.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            // This pass only reads the image size, and its result is not used. The stream it consumed
            // can't be read again, so the second decode reads a second stream of the uri.
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // inSampleSize 2 halves both sides, e.g. a 3000x2000 image decodes to 1500x1000 and
            // uses a quarter of the memory.
            bitmapOptions.inSampleSize = 2;
            return BitmapFactory.decodeStream(input2, null, bitmapOptions);
        }
    }

    /**
     * Names tab 2, sets the setter tab to show no FAB menu when seen again, and scrolls to tab 2.
     */
    public void replaceFragment(){
        Objects.requireNonNull(tabLayout.getTabAt(2)).setText("PROVIDE ANSWERS");
        whichFabToShow_tab2 = 0;
        viewPager.setCurrentItem(2,true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise exit needs confirmation in a dialog that
        // back presses and outside taps cannot dismiss.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Test Easy").setMessage("Are you sure, you really want to exit ?")
                    .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setCancelable(false).create().show();
        }
    }


 //  code for path selected from the intent after scanning to bitmap...
    public Bitmap getBitmapFromPath(String path) throws IOException {
        // Same two-pass, half-size decode as getThumbnail, but on a file path; an unopenable file
        // throws, and both loaders catch this and keep a null bitmap.
        File file = new File(path);
        try (FileInputStream input = new FileInputStream(file);
             FileInputStream input2 = new FileInputStream(file)) {
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 2;
            return BitmapFactory.decodeStream(input2, null, bitmapOptions);
        }
    }

    public String getPathFromUriNew(Uri uri) {
        // Rebuilds a file path from the encoded uri path: the part from the first "Images" after
        // index 0 is decoded and placed under the parent of the app's external "Images" folder.
        // Example: /x/files/Images/IMG_1.jpg gives <parent>/Images/IMG_1.jpg. Returns null when
        // the uri has no path or external storage is unavailable.
        String imagePath = uri.getEncodedPath();
        if (imagePath != null) {
            imagePath = Uri.decode(imagePath.substring(imagePath.indexOf("Images", 1)));
            File file = getExternalFilesDir("Images");
            if (file != null) {
                return file.getParent() + "/" + imagePath;
            }
        }
        return null;
    }

    public String getPathFromBitmap(Context context, Bitmap bytedata, int page_num) {
        // Saves a bitmap as a JPEG at quality 80 in the app's external "Images" folder and returns
        // its absolute path. The name joins the current milliseconds and the page number with no
        // separator, e.g. 1234 and page 3 give IMG_12343.jpg. On a write error a toast is shown,
        // but the path is still returned.
        File mediaStorageDir = context.getExternalFilesDir("Images");
        File destination = new File(mediaStorageDir, "IMG_" + System.currentTimeMillis() + page_num + ".jpg");


        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compressed into memory first, then written to the file in one go.
            bytedata.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            FileOutputStream fileOutputStream = new FileOutputStream(destination);
            bytes.writeTo(fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (FileNotFoundException e) {
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_SHORT).show();
        }
        return destination.getAbsolutePath();

    }
//Asynctask for setting the clicked item paper from FragmentCreations to the tab fragment setter option...
    @SuppressLint("StaticFieldLeak")
    class MyAsyncTask extends AsyncTask<Integer, SampleView1, Void> {

        /**
         * Loads a saved paper from DatabaseTaskList into list1; the tab switch and list clear run
         * on the main thread before any item arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            viewPager.setCurrentItem(1, true);
            list1.clear();
        }
        @Override
        protected Void doInBackground(Integer... integers) {
            // The argument is the paper's index in databaseIndexCount; its items are the task rows
            // from startIndex up to but not including endIndex, e.g. start 4 and end 7 load rows
            // 4, 5 and 6.
            int i = integers[0];
            int startIndex = databaseIndexCount.getStartIndex(i);
            for (int j = startIndex; j < databaseIndexCount.getEndIndex(i); j++) {
                String textData = databaseTaskList.getTextData(j);
                String path = databaseTaskList.getPath(j);
                Bitmap imageBitMap = null;
                try {
                    imageBitMap = getBitmapFromPath(path);
                } catch (Exception e) {
                }
                // Each item is published as soon as it is built, and onProgressUpdate appends it
                // on the main thread, so the list fills page by page.
                publishProgress(new SampleView1(textData, imageBitMap, path));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(SampleView1... values) {
            list1.add(values[0]);
            tutorPaperListAdapter1.notifyDataSetChanged();
        }

    }

//Asynctask for setting the Navigation ongoing tests clicked paper to FragmentTwo in reading mode format...
    @SuppressLint("StaticFieldLeak")
    class NavigationAsyncTask extends AsyncTask<Integer, SampleView1, Void> {

        /**
         * Loads a live slot's items into list1 for viewing, with whichFabToShow_tab2 set to 2 so
         * tab 1 shows the check-results menu.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            list1.clear();
            whichFabToShow_tab2 = 2;
            viewPager.setCurrentItem(1, true);


        }
        @Override
        protected Void doInBackground(Integer... value) {
            // value[0] is the row count and value[1] the 1-based slot choosing DatabaseHelper,
            // DatabaseHelper1 or DatabaseHelper2; rows 0 to count-1 are read, e.g. (4, 2) reads
            // rows 0 to 3 of databaseHelper1. Any other slot number leaves text and path null.
            for(int i=0; i<value[0]; i++){
                String textData =null, path=null;
                if(value[1]==1) {
                    textData = databaseHelper.getTextData(i);
                    path = databaseHelper.getPath(i);
                }
                else if(value[1]==2) {
                    textData = databaseHelper1.getTextData(i);
                    path = databaseHelper1.getPath(i);
                }
                else if(value[1]==3) {
                    textData = databaseHelper2.getTextData(i);
                    path = databaseHelper2.getPath(i);
                }
                Bitmap imageBitMap = null;
                try {
                    // A missing image leaves a null bitmap while the item keeps its text.
                    imageBitMap = getBitmapFromPath(path);
                } catch (IOException ignore) {
                }
                publishProgress(new SampleView1(textData, imageBitMap, path));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(SampleView1... values) {
            list1.add(values[0]);
            tutorPaperListAdapter1.notifyDataSetChanged();
        }

    }

    public void openPaper(int pos) {


        // Task numbers are 1-based with 0 for an empty slot, so subtracting 1 gives the live
        // paper's index or -1, which matches no real index.
        int pos0 = databaseCheckOngoing.getTaskNo(0) - 1;
        int pos1 = databaseCheckOngoing.getTaskNo(1) - 1;
        int pos2 = databaseCheckOngoing.getTaskNo(2) - 1;

        // Grid positions run opposite to stored indexes: with 5 saved papers, grid position 0 is
        // index 4 and position 4 is index 0.
        pos = (int) databaseIndexCount.getProfilesCount() - 1 - pos;
        // A paper live in a slot is opened through that slot's drawer item, so it shows the slot's
        // stored items and results menu.
        if (pos == pos0) {
          NavigationView navigationView = findViewById(R.id.nav_view);
          Menu menu = navigationView.getMenu();
          menu.performIdentifierAction(R.id.nav_paper1,0);
           }
        else if(pos == pos1){
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.performIdentifierAction(R.id.nav_paper2,0);
       }
        else if(pos == pos2){
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.performIdentifierAction(R.id.nav_paper3,0);
       }
        else{
            // Any other saved paper loads read-only: its title names tab 1, no FAB menu shows and
            // the picker is locked.
            Objects.requireNonNull(tabLayout.getTabAt(1)).setText(databaseIndexCount.getTitle(pos));
            whichFabToShow_tab2 = 0;
            MainActivity.setDefaults("imagePickerClickable", "false", this);
            new MyAsyncTask().execute(pos);
        }
    }

    /**
     * Loads a saved paper into the setter in editable mode, after the same index reversal as
     * openPaper: the picker is enabled, the upload menu shows, and isFromGridView "1" tells the
     * create handler to keep this list instead of resetting it.
     */
    public void openPaperEditable(int pos) {
        pos = (int) databaseIndexCount.getProfilesCount() - 1 - pos;
        whichFabToShow_tab2 = 1;
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText("SET PAPER");
        MainActivity.setDefaults("imagePickerClickable", "true", this);
        MainActivity.setDefaults("isFromGridView", "1", this);
        new MyAsyncTask().execute(pos);
    }

    /**
     * Live papers are refused; for others the index, the three live indexes (task number minus 1,
     * -1 for an empty slot) and the current count go to DeleteDataAsyncTask, which needs them to
     * renumber live slots after the shift.
     */
    public void deletePaper(int pos) {
//Asynctask for deleting the clicked item paper from FragmentCreations...
        int live_pos_1 = databaseCheckOngoing.getTaskNo(0);
        int live_pos_2 = databaseCheckOngoing.getTaskNo(1);
        int live_pos_3 = databaseCheckOngoing.getTaskNo(2);
        int pos_to_delete = (int) databaseIndexCount.getProfilesCount() - 1 - pos;
        int totalCount = (int) databaseIndexCount.getProfilesCount();
        if ((pos_to_delete == live_pos_1 - 1) || (pos_to_delete == live_pos_2 - 1) || (pos_to_delete == live_pos_3 - 1)) {
            Toast.makeText(this, "couldn't delete ! The test is live.", Toast.LENGTH_LONG).show();
        } else {
            new DeleteDataAsyncTask().execute(pos_to_delete, live_pos_1-1, live_pos_2-1, live_pos_3-1, totalCount);
     }
    }

    public void terminateIfLive(int pos){
        // Finds the slot holding the paper at this grid position, with the same reversal and
        // task-number match as openPaper, and terminates that test; a paper in no slot only gets a
        // toast.
        int live_pos_1 = databaseCheckOngoing.getTaskNo(0);
        int live_pos_2 = databaseCheckOngoing.getTaskNo(1);
        int live_pos_3 = databaseCheckOngoing.getTaskNo(2);
        int pos_to_delete = (int) databaseIndexCount.getProfilesCount() - 1 - pos;
        if((pos_to_delete == live_pos_1 - 1)){
            terminateTest(1, MainActivity.getDefaults("paperCode1", "null", this));
        }
            else if (pos_to_delete == live_pos_2 - 1){
            terminateTest(2, MainActivity.getDefaults("paperCode2", "null", this));
        }
        else if (pos_to_delete == live_pos_3 - 1){
            terminateTest(3, MainActivity.getDefaults("paperCode3", "null", this));
        }
        else {
            Toast.makeText(this, "Test has already been terminated !", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Deletes a saved paper behind a progress dialog: removes its image files, removes and
     * compacts its index row, renumbers live slots that pointed past it, then refreshes the
     * creations grid on success.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteDataAsyncTask extends AsyncTask<Integer, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        View progressDialogView = getLayoutInflater().inflate(R.layout.progressbar, null);
        TextView text_update = progressDialogView.findViewById(R.id.tv_progress);
        text_update.setText("Rearranging items...");
        final AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
        builder.setCancelable(false);
        if (progressDialogView.getParent() != null) {
            ((ViewGroup) progressDialogView.getParent()).removeView(progressDialogView);
        }
        builder.setView(progressDialogView);
        progress_dialog_deleting = builder.create();
        progress_dialog_deleting.show();

        }
        @Override
        protected Boolean doInBackground(Integer... values) {
            boolean b = false;
            int pos_to_delete = values[0];
            int live_pos_1 = values[1], live_pos_2 = values[2],  live_pos_3 = values[3],  totalCount = values[4];
            // Each task row of the paper names an image file, deleted if present; failures are
            // ignored.
            int startIndex_d = databaseIndexCount.getStartIndex(pos_to_delete);
            for (int j = startIndex_d; j < databaseIndexCount.getEndIndex(pos_to_delete); j++) {
                String path_d = databaseTaskList.getPath(j);
                File deletedFile = new File(path_d);
                if (deletedFile.exists()) {
                    try {
                        deletedFile.delete();
                    } catch (Exception ignored) {
                    }

                }
            }
            // Live slots whose paper sat above the deleted index move down one with it, so their
            // task numbers drop by 1 while staying live. Example: deleting index 2 with slot 0 at
            // task number 5 (index 4) leaves task number 4. Empty slots carry -1 here and are
            // never above a real index.
            if (databaseIndexCount.deleteData(pos_to_delete)) {
                if(live_pos_1 > pos_to_delete){
                    int temp1 = databaseCheckOngoing.getTaskNo(0);
                    databaseCheckOngoing.updateData(0, 1, temp1 - 1);
                }
                if(live_pos_2 > pos_to_delete){
                    int temp2 = databaseCheckOngoing.getTaskNo(1);
                    databaseCheckOngoing.updateData(1, 1, temp2 - 1);
                }
                if(live_pos_3 > pos_to_delete){
                    int temp3 = databaseCheckOngoing.getTaskNo(2);
                    databaseCheckOngoing.updateData(2, 1, temp3 - 1);
                }
                        // Compaction example: with 4 rows, deleting index 1 writes row 2 into a
                        // new row 1, copies row 3 into row 2 and finally deletes row 3, leaving
                        // rows 0 to 2. With a single row nothing needs moving and the result is
                        // success.
                        if (totalCount > 1) {
                            //moving the following items one index down to fill the deleted position, then dropping the last one...
                            if (databaseIndexCount.insertData(pos_to_delete, databaseIndexCount.getTitle(pos_to_delete + 1), databaseIndexCount.getDate(pos_to_delete + 1), databaseIndexCount.getStartIndex(pos_to_delete + 1), databaseIndexCount.getEndIndex(pos_to_delete + 1), databaseIndexCount.getImagePath(pos_to_delete + 1))) {
                                for (int l = pos_to_delete + 1; l < databaseIndexCount.getProfilesCount() - 1; l++) {
                                    databaseIndexCount.upDateData(l, databaseIndexCount.getTitle(l + 1), databaseIndexCount.getDate(l + 1), databaseIndexCount.getStartIndex(l + 1), databaseIndexCount.getEndIndex(l + 1), databaseIndexCount.getImagePath(l + 1));
                                }
                                b =  databaseIndexCount.deleteData((int) databaseIndexCount.getProfilesCount() - 1);
                            }
                        } else
                            b =  true;
                    }
                // False when the first deleteData or the insertData fails, as well as when the
                // final delete fails.
                return b;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // The dialog is closed either way; only success refreshes tab 0's grid.
            if (progress_dialog_deleting != null) {
                if (progress_dialog_deleting.isShowing())
                    progress_dialog_deleting.cancel();
            }
            if(!b)
                Toast.makeText(Main2Activity.this, "Couldn't delete! something went wrong.", Toast.LENGTH_LONG).show();
            else{
                ((FragmentCreations) pagerAdapter.instantiateItem(viewPager,0)).refreshGridList();

            }

        }
    }

    /**
     * Shows the about dialog; each of its two buttons closes it before opening the policy page or
     * the credits screen.
     */
    public void openCreditDialog(){
        View dialogView = getLayoutInflater().inflate(R.layout.about_app_new, null);
        Button tvTermsOfUse = dialogView.findViewById(R.id.tv_terms_use);
        Button tvCredits = dialogView.findViewById(R.id.tv_credits);
        AlertDialog.Builder about_dialog_builder = new AlertDialog.Builder(Main2Activity.this);
        about_dialog_builder.setView(dialogView);
        about_dialog_builder.setCancelable(true);
        final AlertDialog aboutDevDialog = about_dialog_builder.create();
        aboutDevDialog.show();

        tvTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDevDialog.dismiss();
                String link="https://www.quizroom.example/privacy-policy.html";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(link));
                // Same resolveActivity guard as the drawer's privacy entry.
                if(intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
            }
        });
        tvCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDevDialog.dismiss();
                Intent i = new Intent(Main2Activity.this, CreditActivity.class);
                startActivity(i);
            }
        });
    }

    public void makePdf(int pos){
       // Stores the reversed index for onActivityResult and asks the system picker for a save
       // location, suggesting the paper title plus a stamp in the form Title_yyyyMMdd_HHmmss.pdf.
       POSITION_TO_PDF = (int) databaseIndexCount.getProfilesCount() - 1 - pos;
       String title = databaseIndexCount.getTitle(POSITION_TO_PDF);
       @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
       Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);
       intent.setType("application/pdf");
       intent.putExtra(Intent.EXTRA_TITLE, title + "_"+ timeStamp+ ".pdf");
       startActivityForResult(intent, PDF_FILE_REQUEST_CODE);
    }


    /**
     * Shows an indefinite "No Internet" snackbar when connectivity is lost and dismisses the last
     * one when it returns; each loss creates a new snackbar and replaces the stored reference.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    snackBar_noInternet = Snackbar.make(getWindow().getDecorView(), "No Internet connection !", Snackbar.LENGTH_INDEFINITE);
                    snackBar_noInternet.show();

                } else {
                    if (snackBar_noInternet != null)
                        if (snackBar_noInternet.isShown())
                            snackBar_noInternet.dismiss();
                }
            }
        }
    }

    /**
     * Renders each page of pdfRenderer to a bitmap, saves it as a JPEG and appends an item with
     * that image and path to list1.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPdfAsyncTask extends AsyncTask<Integer, SampleView1, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {
            int pageCount = integers[0];
            for (int i = 0; i < pageCount; i++){
                // PdfRenderer allows one open page at a time, so the previous page is closed
                // before the next is opened.
                if (currentPage != null) {
                    try {
                        currentPage.close();
                    } catch (Exception e) {
                    }
                }
                currentPage = pdfRenderer.openPage(i);
                // Bitmaps are twice the page size in points; a 612x792 page gives 1224x1584
                // pixels, about 7.8 million bytes at 4 bytes per pixel.
                Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth()*2, currentPage.getHeight()*2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // White fill first, since a new bitmap starts transparent and rendering leaves
                // uncovered pixels as they were.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // getPathFromBitmap runs here on the background thread.
                String filePath = getPathFromBitmap(Main2Activity.this, bitmap, i);
                publishProgress(new SampleView1(null, bitmap, filePath));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(SampleView1... values) {
            list1.add(values[0]);
            tutorPaperListAdapter1.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the last page; the page is closed before its renderer.
            super.onPostExecute(aVoid);
            if (currentPage != null) {
                currentPage.close();
            }
                pdfRenderer.close();

        }
    }
// all purchase code
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Results of a purchase flow: OK hands the list to handlePurchases; ITEM_ALREADY_OWNED
        // rereads the cached subscriptions and handles those; cancellation and other codes only
        // show a toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
          handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null)
                handlePurchases(alreadyPurchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Updates subscription flags from a purchase list; isPREMIUM is computed in onCreate, so flags
     * written here take effect the next time the activity is created.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only SKUs listed in PurchasePro.subscribeItemIDs are handled; others give -1 and are
            // skipped.
            int index = PurchasePro.subscribeItemIDs.indexOf(purchase.getSku());
            if (index > -1) {
                // A PURCHASED entry with a bad signature is skipped with a toast. An
                // unacknowledged one is acknowledged and its flag set once the answer is OK; an
                // acknowledged one just gets its flag set if missing.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Verify the purchase.
                    boolean validPurchase = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                    if (!validPurchase) {
                        Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(index), true);
                                }
                            }
                        });
                    } else {
                        //grant entitlement to the user if not granted yet...
                        boolean isSubscribeEnable = getSubscribeItemValueFromPref(PurchasePro.subscribeItemIDs.get(index));
                        if (!isSubscribeEnable)
                            saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(index), true);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // tell the user that the purchase is pending and has to be completed.
                    Toast.makeText(getApplicationContext(), PurchasePro.subscribeItemIDs.get(index) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    // An unspecified state clears the flag.
                    saveSubscribeItemValueToPref(PurchasePro.subscribeItemIDs.get(index), false);
                    Toast.makeText(getApplicationContext(), PurchasePro.subscribeItemIDs.get(index) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

//Method for getting SubscribeItemValue from Sharedpreference
    private boolean getSubscribeItemValueFromPref(String key) {

        // Each SKU id is its own boolean preference key, false when absent.
        return MainActivity.getDefaultsBool(key, false, this);
    }

//Method for saving Subscribe Item Value in Sharedpreference
    private void saveSubscribeItemValueToPref(String key, boolean value) {
      // Writes the flag that onCreate reads to compute isPREMIUM.
      MainActivity.setDefaultsBool(key, value,this);
    }

    /**
     * Checks the purchase JSON against its signature using the key from the API_base64_key string
     * resource; an IOException counts as invalid.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            String base64Key = getResources().getString(R.string.API_base64_key);
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    //method for terminating live test ...
    
    private void terminateTest(int whichTest,  final String paperCodeThis){
        // Ends a live test after confirmation: whichTest is the 1-based slot and paperCodeThis its
        // code. The server node under the user is removed first; only when that succeeds are the
        // slot's local items, storage images, counter and screen reset, and a failure just shows a
        // snackbar. The refresh flag is set even if the user cancels.
        isToRefreshAdapter = true;
        new AlertDialog.Builder(Main2Activity.this).setTitle("ALERT !").setMessage("Terminating execution will remove the paper permanently from the server database and will not be accessible by students anymore. Test IDs will be of no avail !\n[ You can't check results of a terminated test ! ]\n" + "sure to proceed ?").setCancelable(true).setPositiveButton("YES,TERMINATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View progressDialogView = getLayoutInflater().inflate(R.layout.progressbar, null);
                TextView textView = progressDialogView.findViewById(R.id.tv_progress);
                textView.setText("executing task, please wait...");
                final AlertDialog.Builder progress_dialog_builder = new AlertDialog.Builder(Main2Activity.this);
                progress_dialog_builder.setCancelable(false);
                if (progressDialogView.getParent() != null)
                    ((ViewGroup) progressDialogView.getParent()).removeView(progressDialogView);
                progress_dialog_builder.setView(progressDialogView);
                final AlertDialog progress_dialog = progress_dialog_builder.create();
                progress_dialog.show();
                databaseRef.child(paperCodeThis).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task1) {
                        if (task1.isSuccessful()) {
                            // The live-test count is read here and written back one lower after
                            // cleanup, e.g. 2 becomes 1, freeing room under Total_allowed_test.
                            int reduce = getInteger("OngoingTests",0, Main2Activity.this);
                            reduce--;

                            StorageReference storageRef = mStorageRef.child(paperCodeThis);
                            // The row count is taken before deleteAll so the loop knows how many
                            // stored images to delete; they are named "<i>photo" under the paper's
                            // storage folder, e.g. 3 rows delete 0photo, 1photo and 2photo. These
                            // deletes are not awaited.
                            int allPhotoToDelete = 0;
                            if(whichTest == 1){
                                allPhotoToDelete = (int) databaseHelper.getProfilesCount();
                                databaseHelper.deleteAll();
                            }
                            else if(whichTest == 2){
                                allPhotoToDelete = (int) databaseHelper1.getProfilesCount();
                                databaseHelper1.deleteAll();
                            }
                            else if(whichTest == 3){
                                allPhotoToDelete = (int) databaseHelper2.getProfilesCount();
                                databaseHelper2.deleteAll();
                            }
                            for(int i = 0; i<allPhotoToDelete; i++) {
                                storageRef.child(i + "photo").delete();
                            }
                            progress_dialog.dismiss();
                            Toast toast = Toast.makeText(Main2Activity.this, "Test execution terminated successfully!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            setInteger("OngoingTests", reduce, Main2Activity.this);
                            // Clearing the slot's code lets the create flow's duplicate check
                            // accept that code again.
                            MainActivity.setDefaults("paperCode"+whichTest, "", Main2Activity.this);
                            list1.clear();
                            list1.add(new SampleView1(null, null, null));
                            tutorPaperListAdapter1.notifyDataSetChanged();
                            // Marks the slot free, value 0 and task number 0, so the create flow
                            // can fill it again.
                            databaseCheckOngoing.updateData(whichTest - 1, 0, 0);
                            // Screen reset: the placeholder list, the upload menu for tab 1, the
                            // creations tab shown with the setter title restored and the grid
                            // refreshed.
                            whichFabToShow_tab2 = 1;
                            viewPager.setCurrentItem(0, true);
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setText("SET PAPER");
                            ((FragmentCreations)pagerAdapter.instantiateItem(viewPager, 0)).refreshGridList();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                      // On failure nothing local changes.
                      progress_dialog.dismiss();
                        Snackbar.make(rootLayout, "Failed to execute action !" + e, Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
//class Main2Activity end..
