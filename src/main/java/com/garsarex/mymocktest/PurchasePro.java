/*
 * Shows each subscription id as a row; tapping a row looks up that id's subscription details and
 * launches the billing flow for it. The activity builds and connects a single billing client in
 * onCreate. subscribe uses that client, and billing reports results back to onPurchasesUpdated
 * because the activity is registered as the client's listener. The result only becomes a toast: a
 * successful purchase sends the user back to Main2Activity through onBackPressed, while a cancel
 * or error keeps this screen open.
 */
package com.garsarex.mymocktest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The premium screen: offers each subscription and starts its purchase through billing. A purchase
 * is only told to the user here; Main2Activity checks and stores it when it opens again.
 */
public class PurchasePro extends AppCompatActivity implements PurchasesUpdatedListener {
    /** Subscription product ids. Main2Activity stores a flag under each id it finds purchased. */
    public static ArrayList<String> subscribeItemIDs = new ArrayList<>(Arrays.asList("premium_monthly", "premium_yearly"));
    /**
     * Built and connected in onCreate, then used by every subscribe call, so a row tap depends on
     * onCreate having run first.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pro);

        // setListener(this) routes every purchase outcome of this client to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A successful setup is silent; only a failed setup gets a toast with the billing
                // debug message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(PurchasePro.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only reported; nothing here reconnects, so later subscribe
                // calls go to the disconnected client.
                Toast.makeText(PurchasePro.this, "Error: service disconnected !", Toast.LENGTH_SHORT).show();
            }
        });

        ListView listView = findViewById(R.id.listView_subscriptions);
        // The rows are the raw ids in list order, so row position i is the id at index i of
        // subscribeItemIDs, which the click listener relies on.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subscribeItemIDs));
        listView.setOnItemClickListener((parent, view, position, id) -> subscribe(subscribeItemIDs.get(position)));
    }

    /**
     * Asks billing for the details of this one id as a subscription (SUBS), then launches the
     * purchase flow from the first detail returned.
     */
    private void subscribe(final String skuId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(skuId)).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // A failed query, a null list or an empty list (for example, an id that billing
                // does not know) all take the else branch and show the "not available" toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // The query names only skuId, so the first detail entry is the one for the
                    // tapped row.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(PurchasePro.this, flowParams);
                } else {
                    Toast.makeText(PurchasePro.this, skuId + " is not available for purchase right now", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Any OK result with a non-null list counts as received. The purchase is neither
        // acknowledged nor stored in this class.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Main2Activity verifies and stores the purchase when it opens.
            Toast.makeText(this, "Purchase received, it is checked on the main screen", Toast.LENGTH_SHORT).show();
            // Reuses the back path, so a received purchase always reopens Main2Activity and closes
            // this screen.
            onBackPressed();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** Main2Activity finished before this screen opened, so leaving starts it again. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Main2Activity.class));
        // Finishing removes this screen, so going back from Main2Activity does not return here.
        finish();
    }
}
