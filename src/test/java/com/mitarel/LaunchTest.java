/*
 * Checks what MainActivity does on start. It opens the server's device page for an installation
 * id, sending language, OS version and device name as UTF-8 URL-encoded query parameters plus a
 * screenratio header. It also registers the AndroidApp bridge and sets a full-screen landscape
 * window. The id comes from Firebase Installations on first start and is kept in
 * catenaccio_settings, which a later start reads instead.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.WindowManager;

import com.google.firebase.installations.FirebaseInstallations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstStartOpensTheDevicePageWithTheInstallationIdAndKeepsIt() throws Exception {
        MainActivity activity = RecordingWebView.launch();
        String id = FirebaseInstallations.getInstance().getId().getResult();
        ShadowWebView webView = shadowOf(activity.webView);
        // The expected URL is rebuilt here part by part, so any change in parameter order or
        // encoding fails this assertion.
        assertEquals("https://android.gameserver.example/device/" + id
                + "?lang=" + URLEncoder.encode(Locale.getDefault().toString(), "utf-8")
                + "&osversion=" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")
                + "&devicename=" + URLEncoder.encode(activity.getDeviceName(), "utf-8"), webView.getLastLoadedUrl());
        assertNotNull(webView.getLastAdditionalHttpHeaders().get("screenratio"));
        assertNotNull(webView.getJavascriptInterface("AndroidApp"));
        assertEquals(id, activity.getSharedPreferences("catenaccio_settings", 0).getString("installationid", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void laterStartReusesTheKeptId() {
        // A kept id takes precedence over the Firebase one.
        RuntimeEnvironment.getApplication().getSharedPreferences("catenaccio_settings", 0).edit()
                .putString("installationid", "kept-id").commit();
        MainActivity activity = RecordingWebView.launch();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://android.gameserver.example/device/kept-id?lang="));
    }
}
