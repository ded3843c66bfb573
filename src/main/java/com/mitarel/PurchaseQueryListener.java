/*
 * Receives the result of a Play Billing purchase query and, when the query succeeded with a
 * non-null list, passes each returned purchase in order to acknowledgePurchase on the mainActivity
 * reached through the stored connection listener.
 */
package com.mitarel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class PurchaseQueryListener implements PurchasesResponseListener {
    final BillingConnectionListener connectionListener;

    PurchaseQueryListener(final BillingConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK response code or a null list is dropped without any callback, while an empty
        // list passes this check and simply calls nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                this.connectionListener.mainActivity.acknowledgePurchase(purchase);
            }
        }

    }
}
