/*
 * Exercises the bridge calls that act outside the page: bundled error and upgrade pages,
 * restarting the process, the share sheet, store links, device details and settings housekeeping.
 * Each test launches a fresh MainActivity and reads the effects through Robolectric shadows,
 * RecordingWebView's load list or the catenaccio_settings preferences.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.installations.FirebaseInstallations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.security.Permission;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BridgePagesTest {
    @Test
    public void errorUpgradeAndAssetsUpgradePagesOpenWithTheLanguage() {
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        // The bundled pages carry the default locale as written by Locale.toString().
        String lang = Locale.getDefault().toString();
        bridge.appError();
        assertEquals("file:///android_asset/error/error.html?lang=" + lang, RecordingWebView.lastPageCall(activity));
        bridge.appUpgrade();
        assertEquals("file:///android_asset/upgrade/upgrade.html?lang=" + lang, RecordingWebView.lastPageCall(activity));
        bridge.checkAssetsVersion(1950);
        assertEquals("file:///android_asset/assetsupgrade/upgrade.html?lang=" + lang + "&v=1950", RecordingWebView.lastPageCall(activity));

        // Neither 1940 nor 1960 may load a page; 1960 is tried only once a folder of that name
        // exists under getFilesDir().
        int calls = RecordingWebView.page(activity).size();
        bridge.checkAssetsVersion(1940);
        new File(activity.getFilesDir(), "1960").mkdirs();
        bridge.checkAssetsVersion(1960);
        assertEquals(calls, RecordingWebView.page(activity).size());
    }

    @Test
    public void restartSchedulesTheLaunchIntentAndEndsTheProcess() {
        MainActivity activity = RecordingWebView.launch();
        // Counts System.exit calls, held in an array so that the anonymous SecurityManager can
        // change it.
        int[] exits = new int[1];
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, including the one for removing this manager in
            // the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                // Throwing stops the exit, so the JVM running the tests survives.
                throw new SecurityException("the test keeps its JVM");
            }
        });
        try {
            RecordingWebView.bridge(activity).restartApp();
            RecordingWebView.bridge(activity).webViewError();
        } finally {
            System.setSecurityManager(null);
        }
        // Both restartApp and webViewError must reach System.exit.
        assertEquals(2, exits[0]);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
        // The scheduled alarm's PendingIntent relaunches MainActivity.
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void shareSheetCarriesTheText() {
        MainActivity activity = RecordingWebView.launch();
        RecordingWebView.bridge(activity).inviteFriend("Play with me: ", "https://android.gameserver.example/i/1", "Invite");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the title, a newline, then the message and the link joined with no added
        // space.
        assertEquals("Invite\nPlay with me: https://android.gameserver.example/i/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeOpensTheMarketPageOrFallsBackToTheWeb() {
        MainActivity activity = RecordingWebView.launch();
        RecordingWebView.bridge(activity).rateApp();
        // Robolectric does not check resolution by default, so the market: intent is recorded as
        // started.
        assertEquals(Uri.parse("market://details?id=com.mitarel"), shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mitarel"));
        // Only the web URL is made resolvable, and checkActivities(true) makes starting an
        // unresolved intent throw, so openPlayStore's market: attempt fails and the http store
        // page is opened instead.
        RecordingWebView.installAppFor(web, "com.example.browser");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RecordingWebView.bridge(activity).openPlayStore();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void deviceInfoGetters() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setProduct("o1s xeea");
        ShadowBuild.setModel("SM-G991B");
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        assertEquals(Build.VERSION.RELEASE, bridge.getOsVersion());
        assertEquals(Locale.getDefault().toString(), bridge.getLang());
        assertEquals(FirebaseInstallations.getInstance().getId().getResult(), bridge.getDeviceId());
        // Each word of manufacturer and product is capitalised, and the three parts are joined
        // with " | "; the model keeps its own case.
        assertEquals("Samsung | O1s Xeea | SM-G991B", bridge.getDeviceName());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google pixel 7");
        // When the model begins with the manufacturer's name, only the model is returned, with
        // each word capitalised and no product part.
        assertEquals("Google Pixel 7", bridge.getDeviceName());
    }

    @Test
    public void housekeepingClearsCacheForgetsReferrerAndStoresAdFlags() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("catenaccio_settings", 0);
        prefs.edit().putString("installationreferrer", "utm_source=friend").commit();
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        bridge.clearCache();
        // page() drains the main looper so the cache clearing has run before it is checked.
        RecordingWebView.page(activity);
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        bridge.referrerSet();
        assertFalse(prefs.contains("installationreferrer"));
        assertNull(activity.installReferrer);
        // 1 stores "1" under mustseevideoadcolony only; 2 stores it under mustseevideoad.
        bridge.setAdStarted(1);
        assertEquals("1", prefs.getString("mustseevideoadcolony", null));
        assertFalse(prefs.contains("mustseevideoad"));
        bridge.setAdStarted(2);
        assertEquals("1", prefs.getString("mustseevideoad", null));
    }
}
