/* Stand-in for Play Billing's SkuDetails: a product's details as the store's JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    final String productId;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.productId = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
