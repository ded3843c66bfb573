/*
 * Replaces Robolectric's WebView shadow so tests can read every URL the app loads, javascript:
 * calls included, and whether WebView timers are paused. It also gathers the helpers the tests
 * share: launching MainActivity, advancing the main looper, reaching the AndroidApp bridge,
 * resolving intents and capturing HTTP auth answers. Every read of loaded URLs first drains the
 * main looper, so calls the app posted are counted.
 */
package com.mitarel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The tests' WebView: records every URL that the app loads and whether its timers are paused. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Every instance constructed so far, kept across tests; callers clear it before counting new
     * WebViews.
     */
    static final List<RecordingWebView> created = new ArrayList<>();
    final List<String> loaded = new ArrayList<>();
    boolean timersPaused = false;

    public RecordingWebView() {
        created.add(this);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Records before delegating, so ShadowWebView still tracks the last URL and headers.
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    protected void pauseTimers() {
        // Only sets the flag; nothing else happens on pause or resume.
        timersPaused = true;
    }

    @Implementation
    protected void resumeTimers() {
        timersPaused = false;
    }

    /** Launches MainActivity as Android does and lets its delayed setup run. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing 2000 ms lets setup that the activity delays by up to that long run before the
        // test reads anything.
        idle(2000);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WebAppBridge bridge(MainActivity activity) {
        return (WebAppBridge) shadowOf(activity.webView).getJavascriptInterface("AndroidApp");
    }

    /** Every URL that the activity's WebView loaded, once the main thread is idle. */
    static List<String> page(MainActivity activity) {
        idle(0);
        // The live list is returned, so later loads show up in it.
        return ((RecordingWebView) Shadow.extract(activity.webView)).loaded;
    }

    /** Installs an app whose activity handles the intent. */
    static void installAppFor(Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // Registered with the package manager so that queries and starts for this intent resolve
        // to this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The user name and password with which the client answers an HTTP auth request. */
    static List<String> authAnswer(WebViewClient client) {
        List<String> credentials = new ArrayList<>();
        // A null view is passed; the list stays empty if the client never calls proceed.
        client.onReceivedHttpAuthRequest(null, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials.add(username);
                credentials.add(password);
            }
        }, "android.gameserver.example", "game");
        return credentials;
    }

    static String lastPageCall(MainActivity activity) {
        List<String> page = page(activity);
        // Throws if nothing has been loaded yet.
        return page.get(page.size() - 1);
    }

    /** The URLs that the activity's WebView loaded because of the action. */
    static List<String> pageCallsDuring(MainActivity activity, Runnable action) {
        // Counted after draining, so calls posted before the action are not attributed to it; the
        // copy keeps later loads out of the result.
        int before = page(activity).size();
        action.run();
        List<String> page = page(activity);
        return new ArrayList<>(page.subList(before, page.size()));
    }
}
