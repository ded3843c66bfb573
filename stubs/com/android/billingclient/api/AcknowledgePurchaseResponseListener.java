/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener, with the two arguments that the
 * app's code takes: the result and the acknowledged purchase's token.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult, String purchaseToken);
}
