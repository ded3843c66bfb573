/*
 * Tests the WebView's file chooser through the WebChromeClient. Opening it starts a chooser for an
 * image, and the activity result goes back to the page's callback as the picked URIs, as null on
 * cancel, or as the camera photo's file URI. The callback writes into the test's fields, which is
 * how each assertion sees the answer.
 */
package com.mitarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private Uri[] chosen;
    /**
     * Reset before each opening, so a null in chosen after a cancel can be told apart from no
     * answer at all.
     */
    private boolean answered;

    private Intent openChooser(MainActivity activity) {
        ValueCallback<Uri[]> callback = value -> {
            chosen = value;
            answered = true;
        };
        answered = false;
        // true means the app keeps the callback and will answer it later.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("image/*", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        return started.intent;
    }

    @Test
    public void pickedImageGoesBackAndCancelGivesNull() {
        MainActivity activity = RecordingWebView.launch();
        Intent chooser = openChooser(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/images/7")}, chosen);

        chooser = openChooser(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(chosen);
    }

    @Test
    public void cameraIsOfferedWhereOneExistsAndItsPhotoGoesBack() {
        MainActivity activity = RecordingWebView.launch();
        // Registering a camera app makes the chooser offer an image capture intent as its one
        // initial intent.
        RecordingWebView.installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");

        Intent chooser = openChooser(activity);
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, initial.length);
        Uri photo = ((Intent) initial[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // No result data is given, so the answer is built from the EXTRA_OUTPUT URI handed to the
        // camera, as a file: URI of its path.
        assertEquals("file:" + photo.getPath(), chosen[0].toString());
    }
}
