/*
 * Checks that premium status is not granted without a verified purchase. The first test goes from
 * the drawer to PurchasePro and taps the first subscription, which the toast reports as
 * unavailable here. It then presses back into a fresh Main2Activity and checks isPREMIUM. The
 * second test hands handlePurchases a purchase whose signature does not verify. The third calls
 * Security.verifyPurchase directly with a freshly generated RSA key pair and checks the valid,
 * altered-data and bad-key cases.
 */
package com.garsarex.mymocktest;

import static com.garsarex.mymocktest.ExtrasSteps.idle;
import static com.garsarex.mymocktest.ExtrasSteps.tutor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

/** The premium screen and the purchase check: no path makes a user premium without a valid signed purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Nanosecond stamp that keeps tutor ids and purchase tokens unique per test instance.
     */
    private final String stamp = String.valueOf(System.nanoTime());

    @Test
    public void purchaseAttemptFromTheDrawerLeavesTheUserUnpaid() {
        Main2Activity tutor = tutor("1B" + stamp);
        ((NavigationView) tutor.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_purchase_premium, 0);
        // The drawer item finishes Main2Activity as it starts PurchasePro, rather than stacking
        // the two.
        assertTrue(tutor.isFinishing());
        Intent open = shadowOf(tutor).getNextStartedActivity();
        assertEquals(PurchasePro.class.getName(), open.getComponent().getClassName());

        // PurchasePro is built from the captured intent so it receives the same extras a real
        // launch would.
        PurchasePro pro = Robolectric.buildActivity(PurchasePro.class, open).setup().get();
        idle();
        // Row 0 is premium_monthly, as the toast text below shows.
        shadowOf((ListView) pro.findViewById(R.id.listView_subscriptions)).performItemClick(0);
        idle();
        assertEquals("premium_monthly is not available for purchase right now", ShadowToast.getTextOfLatestToast());
        // Each subscription id doubles as a preference key; none may read true after the failed
        // attempt.
        for (String sku : PurchasePro.subscribeItemIDs) assertFalse(MainActivity.getDefaultsBool(sku, false, pro));

        // Back does not simply return: PurchasePro finishes and explicitly starts Main2Activity,
        // which is then rebuilt from that intent.
        pro.onBackPressed();
        assertTrue(pro.isFinishing());
        Intent back = shadowOf(pro).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), back.getComponent().getClassName());
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class, back).setup().get();
        idle();
        assertFalse(again.isPREMIUM);
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() throws Exception {
        Main2Activity tutor = tutor("1S" + stamp);
        // purchaseState 0 and acknowledged true, so only the signature can cause a refusal; the
        // stamped token keeps the record unique.
        String json = "{\"productId\":\"premium_yearly\",\"purchaseState\":0,\"purchaseToken\":\"t" + stamp + "\",\"acknowledged\":true}";
        tutor.handlePurchases(Collections.singletonList(new Purchase(json, "bm90IGEgc2lnbmF0dXJl")));
        idle();
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.getDefaultsBool("premium_yearly", false, tutor));
    }

    @Test
    public void verifyPurchaseChecksTheSignatureAgainstTheKey() throws Exception {
        // Fresh key pair each run; the public key's getEncoded bytes, Base64 encoded, are the form
        // verifyPurchase is given.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"premium_monthly\",\"purchaseState\":0}";
        // SHA1withRSA over the UTF-8 bytes is what verifyPurchase must check against for the first
        // assertion to pass.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Changing purchaseState from 0 to 1 keeps the old signature, so verification must now
        // fail.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("0}", "1}"), signature));
        // A key string that does not decode to a public key makes verifyPurchase throw IOException
        // instead of returning false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
