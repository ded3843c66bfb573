/*
 * Ends the page's purchase flow with status 1 and a null error code, as posted after a user
 * cancels.
 */
package com.mitarel;

final class EndBuyFlowSuccessRunnable implements Runnable {
    private final MainActivity activity;

    EndBuyFlowSuccessRunnable(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public void run(){
        activity.webView.loadUrl("javascript:endBuyFlow(1, null);");
    }
}
