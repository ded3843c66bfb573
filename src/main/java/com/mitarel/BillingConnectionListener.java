/*
 * Connects the Play Billing client to the web page once setup succeeds. It requests details for a
 * fixed list of in-app product ids and the user's existing in-app purchases, both asynchronously.
 * Product details become a JSON array of escaped JSON strings, which is cached on the activity the
 * first time and posted to the page on the main looper through FillPurchasesRunnable. Existing
 * purchases go to PurchaseQueryListener to be acknowledged, and a lost connection makes the
 * activity build and connect a new client.
 */
package com.mitarel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.QueryPurchasesParams;

class BillingConnectionListener implements BillingClientStateListener {
    final MainActivity mainActivity;

    BillingConnectionListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Double quotes in each product's original JSON are backslash-escaped before Gson serializes
     * the list. A null list from a failed query sends nothing.
     */
    private void sendSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return;
        }
        List<String> escapedDetails = new ArrayList<>();

        for (SkuDetails details : skuDetailsList) {
            escapedDetails.add(details.getOriginalJson().replace("\"", "\\\""));
        }

        String json = new Gson().toJson(escapedDetails);
        // Only the first result is cached; later results still reach the page but leave the cache
        // unchanged.
        if (this.mainActivity.inAppPurchasesJson.equals("")) {
            this.mainActivity.inAppPurchasesJson = json;
        }

        new Handler(Looper.getMainLooper()).post(new FillPurchasesRunnable(this, json));
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.mainActivity.fillInAppPurchases();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            try {
                List<String> skuList = new ArrayList<String>();
                skuList.add("2");
                skuList.add("3");
                skuList.add("4");
                skuList.add("5");
                skuList.add("6");
                skuList.add("7");
                skuList.add("8");
                skuList.add("9");
                skuList.add("10");
                skuList.add("11");
                skuList.add("12");
                skuList.add("13");
                skuList.add("14");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType("inapp");
                mainActivity.billingClient.querySkuDetailsAsync(params.build(), (result, details) -> sendSkuDetails(result, details));


                mainActivity.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchaseQueryListener(this));


                Log.d(MainActivity.logTag, "queryPurchases() returned: ");
            } catch (Exception e) {
                String message = e.getMessage();
                // A synchronous exception from either query is reported to the page through
                // logBuyCrash.
                new Handler(Looper.getMainLooper()).post(new LogBuyCrashRunnable(this, message));
            }

        }
    }


}
