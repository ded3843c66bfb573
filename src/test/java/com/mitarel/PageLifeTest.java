/*
 * Covers the WebView's life inside MainActivity: the page-finished and error callbacks of its
 * WebViewClient, the back key, and pausing and resuming. RecordingWebView records loaded URLs and
 * whether timers are paused, and these tests read both after draining the main looper.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PageLifeTest {
    @Test
    public void pageFinishedHidesTheLoaderAndAuthIsAnswered() {
        MainActivity activity = RecordingWebView.launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        activity.loaderFrame.setVisibility(View.VISIBLE);
        client.onPageFinished(activity.webView, "https://android.gameserver.example/");
        // The hide may be posted with a delay; advancing the main looper 300 ms lets it run.
        RecordingWebView.idle(300);
        assertEquals(View.GONE, activity.loaderFrame.getVisibility());
        // The same client also answers HTTP auth with fixed credentials.
        assertEquals(List.of("app_user", "app_pass"), RecordingWebView.authAnswer(client));
    }

    @Test
    public void loadErrorOpensTheBundledErrorPage() {
        MainActivity activity = RecordingWebView.launch();
        // An error for the main URL opens the bundled error page with the default locale.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "offline", "https://android.gameserver.example/");
        List<String> page = RecordingWebView.page(activity);
        assertEquals("file:///android_asset/error/error.html?lang=" + Locale.getDefault(), page.get(page.size() - 1));
    }

    @Test
    public void backKeyGoesBackInThePageHistory() {
        MainActivity activity = RecordingWebView.launch();
        shadowOf(activity.webView).setCanGoBack(true);
        // Both key down and key up are sent; the history step must happen once, and the activity
        // stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseStopsTimersUnlessARewardRunsAndResumeRestoresThePage() {
        // Built directly rather than through launch() so the test keeps the controller for pause
        // and resume; the 2000 ms idle matches launch().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecordingWebView.idle(2000);
        MainActivity activity = controller.get();
        RecordingWebView webView = Shadow.extract(activity.webView);

        // While a reward runs, pausing must leave the WebView's timers running.
        activity.rewardInProgress = true;
        controller.pause();
        assertFalse(webView.timersPaused);
        controller.resume();
        activity.rewardInProgress = false;
        controller.pause();
        assertTrue(webView.timersPaused);

        int before = RecordingWebView.page(activity).size();
        controller.resume();
        assertFalse(webView.timersPaused);
        // Resuming restarts the timers, and its first page call is appRestored().
        assertEquals("javascript:appRestored();", RecordingWebView.page(activity).get(before));

        before = RecordingWebView.page(activity).size();
        // Regaining window focus sends appRestored() as well.
        activity.onWindowFocusChanged(true);
        assertEquals("javascript:appRestored();", RecordingWebView.page(activity).get(before));
    }
}
