/*
 * Stand-in for Play Billing's BillingClient. The store can't be had here and answers unpaid:
 * connecting succeeds, product details come from the ids asked for (a client that is not
 * connected gets code -1 and no list), owned purchases are kept in the app's own settings
 * (none at first), and a purchase flow ends with code 1 (cancelled).
 * Only a test's own call to setNextFlowResponse makes the next flow end otherwise (0: paid).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** The response codes that the app names. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final int ITEM_NOT_OWNED = 8;
    private static int nextFlowResponse = BillingResponseCode.USER_CANCELED;

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getSharedPreferences("billing_owned_purchases", 0);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the response code that the next purchase flow ends with. */
    public static void setNextFlowResponse(int responseCode) {
        nextFlowResponse = responseCode;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(new BillingResult(-1), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(params.type) + "}"));
            }
        } catch (JSONException e) {
            responseListener.onSkuDetailsResponse(new BillingResult(5), details);
            return;
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : owned.getAll().entrySet()) {
            purchases.add(new Purchase(entry.getKey(), (String) entry.getValue()));
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode = nextFlowResponse;
        nextFlowResponse = BillingResponseCode.USER_CANCELED;
        final List<Purchase> purchases = new ArrayList<>();
        if (responseCode == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(params.skuDetails.productId, UUID.randomUUID().toString());
            owned.edit().putString(purchase.productId, purchase.token).apply();
            purchases.add(purchase);
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(new BillingResult(responseCode), responseCode == BillingResponseCode.OK ? purchases : null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int responseCode = owned.getAll().containsValue(params.purchaseToken) ? BillingResponseCode.OK : ITEM_NOT_OWNED;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(responseCode), params.purchaseToken);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
