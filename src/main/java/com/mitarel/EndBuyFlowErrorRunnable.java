/*
 * Ends the page's purchase flow as failed: it calls endBuyFlow with status 2 and the billing
 * response code as an unquoted number.
 */
package com.mitarel;

final class EndBuyFlowErrorRunnable implements Runnable {
    private final String errorCode;
    private final MainActivity activity;

    EndBuyFlowErrorRunnable(MainActivity mainActivity, String code){
        this.activity = mainActivity;
        this.errorCode = code;
    }

    @Override
    public void run(){
        activity.webView.loadUrl("javascript:endBuyFlow(2, "+errorCode+");");
    }
}
