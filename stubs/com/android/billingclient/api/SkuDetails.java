// Stand-in for Play Billing's SkuDetails: a product on sale, as the store describes it in JSON.
package com.android.billingclient.api;

public class SkuDetails {
    private final String originalJson;

    public SkuDetails(String jsonSkuDetails) {
        this.originalJson = jsonSkuDetails;
    }
}
