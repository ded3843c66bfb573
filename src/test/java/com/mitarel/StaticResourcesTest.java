package com.mitarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StaticResourcesTest {
    private static WebResourceResponse intercept(MainActivity activity, String url) {
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void staticResourcesComeFromTheDownloadedBundleInsideItsFolderOnly() throws Exception {
        MainActivity activity = RecordingWebView.launch();
        for (String version : new String[]{"1900", "1901"}) {
            File script = new File(activity.getFilesDir(), version + "/js/game.js");
            script.getParentFile().mkdirs();
            Files.write(script.toPath(), "var game = 1;".getBytes());
        }
        Files.write(new File(activity.getFilesDir(), "secret.txt").toPath(), "secret".getBytes());
        String base = "https://m.gameserver.example/catenaccioapp/staticres/";

        assertNull(intercept(activity, base + "js/game.js"));
        RecordingWebView.bridge(activity).checkAssetsVersion(1901);

        WebResourceResponse response = intercept(activity, base + "js/game.js?v=7");
        assertEquals("text/javascript", response.getMimeType());
        assertArrayEquals("var game = 1;".getBytes(), response.getData().readAllBytes());
        assertNull(intercept(activity, base + "../secret.txt"));
        assertNull(intercept(activity, base + "js/missing.js"));
        assertNull(intercept(activity, "https://m.gameserver.example/catenaccioapp/game.js"));
    }
}
