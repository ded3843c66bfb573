/*
 * Tests the asset download path. A manifest URL served by a local MockWebServer is put in the
 * app's settings before launch, and the page's downloadAssets call then fetches that manifest and
 * each listed file. The files land under getFilesDir() at their URL paths while progress calls go
 * to the page. A manifest fetch that fails must leave both the page and the files folder
 * untouched.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AssetBundleTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Writes the manifest URL with commit() so it is stored before the activity starts, and makes
     * AsyncTask work run at once on the submitting thread so downloads finish within the test's
     * idle calls.
     */
    private MainActivity launchWithManifestAt(String path) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("catenaccio_settings", 0);
        prefs.edit().putString("assetsmanifesturl", server.url(path).toString()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RecordingWebView.launch();
    }

    @Test
    public void downloadsEachListedFileInsideTheFilesFolderAndReportsProgress() throws Exception {
        // Three entries: two under /1901 and one whose path climbs out of the server root with
        // ../, which must be neither fetched nor written.
        String manifest = "{\"version_start\":1900,\"version_latest\":1901,\"paths\":["
                + "{\"url\":\"" + server.url("/1901/js/game.js") + "\",\"size\":2097152},"
                + "{\"url\":\"" + server.url("/1901/css/game.css") + "\",\"size\":1048576},"
                + "{\"url\":\"" + server.url("/") + "../outside.js" + "\",\"size\":1048576}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Any path starting with /manifest gets the manifest, so the query string does not
                // matter; every other path gets a body naming itself, which ties each file's
                // content to its request.
                return new MockResponse().setBody(path.startsWith("/manifest") ? manifest : "content of " + path);
            }
        });
        MainActivity activity = launchWithManifestAt("/manifest?v=1900");
        RecordingWebView.bridge(activity).downloadAssets();
        RecordingWebView.idle(0);
        List<String> page = RecordingWebView.page(activity);
        // One manifest fetch plus the two files under /1901; the ../ entry is never requested.
        assertEquals(3, server.getRequestCount());

        File files = activity.getFilesDir();
        assertEquals("content of /1901/js/game.js", new String(Files.readAllBytes(new File(files, "1901/js/game.js").toPath())));
        assertEquals("content of /1901/css/game.css", new String(Files.readAllBytes(new File(files, "1901/css/game.css").toPath())));
        assertFalse(new File(files.getParentFile(), "outside.js").exists());
        // setMaxProgress(2, 3) must come after the launch URL (index above 0) and be followed by
        // exactly two animateProgress calls and nothing else.
        int start = page.indexOf("javascript:setMaxProgress(2, 3)");
        assertTrue(start > 0);
        assertEquals(List.of("javascript:animateProgress()", "javascript:animateProgress()"), page.subList(start + 1, page.size()));
    }

    @Test
    public void aManifestThatCannotBeFetchedChangesNothing() {
        server.enqueue(new MockResponse().setResponseCode(404));
        MainActivity activity = launchWithManifestAt("/manifest");
        // Counted after launch, so only calls caused by downloadAssets would show.
        int calls = RecordingWebView.page(activity).size();
        RecordingWebView.bridge(activity).downloadAssets();
        RecordingWebView.idle(0);
        assertEquals(1, server.getRequestCount());
        assertEquals(calls, RecordingWebView.page(activity).size());
        assertEquals(0, activity.getFilesDir().list().length);
    }
}
