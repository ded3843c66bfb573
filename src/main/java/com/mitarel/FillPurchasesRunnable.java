/*
 * Sends product-details JSON to the page's fillInAppPurchases, escaping single quotes so it fits
 * the single-quoted JavaScript literal; nothing is sent while the web view isn't shown.
 */
package com.mitarel;

class FillPurchasesRunnable implements Runnable {
    final BillingConnectionListener connectionListener;
    final String json;

    FillPurchasesRunnable(BillingConnectionListener listener, String purchasesJson) {
        this.connectionListener = listener;
        this.json = purchasesJson;
    }

    @Override
    public void run() {
        if (this.connectionListener.mainActivity.webView.isShown()) {
            this.connectionListener.mainActivity.webView.loadUrl("javascript:fillInAppPurchases('" + this.json.replace("'", "\\'") + "');");
        }

    }
}
