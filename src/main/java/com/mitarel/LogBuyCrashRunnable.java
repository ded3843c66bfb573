/*
 * Sends a billing error message to the page's logBuyCrash while the web view is shown. A null
 * message becomes the text null, and single quotes are escaped.
 */
package com.mitarel;

class LogBuyCrashRunnable implements Runnable {
    final BillingConnectionListener connectionListener;
    final String message;

    LogBuyCrashRunnable(final BillingConnectionListener listener, final String crashMessage) {
        this.connectionListener = listener;
        this.message = crashMessage;
    }

    @Override
    public void run() {
        if (this.connectionListener.mainActivity.webView.isShown()) {
            this.connectionListener.mainActivity.webView.loadUrl("javascript:logBuyCrash('" + String.valueOf(this.message).replace("'", "\\'") + "');");
        }

    }
}
