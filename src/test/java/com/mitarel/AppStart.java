/*
 * Gives a manual look at the launch outcome, using the same launch helper as the tests and
 * printing the WebView's last URL, its extra headers and the class of the object bound as
 * AndroidApp.
 */
package com.mitarel;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start in its host, Robolectric (not a test; the test command leaves it out):
 * launches MainActivity as Android does, lets its delayed setup run and prints what the WebView opened.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = RecordingWebView.launch();
        // The shadow here is the RecordingWebView, so the printed URL is the one the app last
        // loaded.
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("Opened: " + webView.getLastLoadedUrl());
        System.out.println("Headers: " + webView.getLastAdditionalHttpHeaders());
        System.out.println("Bridge: AndroidApp -> " + webView.getJavascriptInterface("AndroidApp").getClass().getName());
    }
}
