/*
 * Tests push messaging. The page's getPushToken call creates a second WebView that registers the
 * Firebase token with the server, and the kept install referrer is passed to the main page.
 * Incoming messages handled by PushNotifications become a notification only when they carry
 * notification text. Notifications are read back through the shadow NotificationManager, and the
 * page can clear them through the bridge.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static RecordingWebView registerPush(MainActivity activity) {
        // created is static and holds every WebView shadow made so far, so it is emptied first to
        // count only the WebViews made by getPushToken.
        RecordingWebView.created.clear();
        RecordingWebView.bridge(activity).getPushToken("cb42");
        // Drains the main looper so that work getPushToken posted has run.
        RecordingWebView.idle(0);
        // Exactly one new WebView is expected, and its shadow is returned.
        assertEquals(1, RecordingWebView.created.size());
        return RecordingWebView.created.get(0);
    }

    @Test
    public void pushTokenIsRegisteredInASecondWebViewAndTheKeptReferrerIsPassedOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("catenaccio_settings", 0).edit()
                .putString("installationreferrer", "utm_source=friend").commit();
        MainActivity activity = RecordingWebView.launch();
        RecordingWebView pushWebView = registerPush(activity);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The callback id given to getPushToken comes back as the id parameter next to the token.
        assertEquals("https://android.gameserver.example/users/registerpush?token=" + token + "&id=cb42", pushWebView.getLastLoadedUrl());
        assertTrue(RecordingWebView.page(activity).contains("javascript:setReferrer('utm_source=friend');"));
        // The push WebView's client answers HTTP auth with the same credentials as the main one.
        assertEquals(List.of("app_user", "app_pass"), RecordingWebView.authAnswer(pushWebView.getWebViewClient()));
    }

    @Test
    public void withoutAReferrerThePageGetsNoneAndNoReferrerCall() {
        MainActivity activity = RecordingWebView.launch();
        registerPush(activity);
        assertFalse(String.join("\n", RecordingWebView.page(activity)).contains("setReferrer"));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageWithANotificationIsShownAndTheServiceEndCancelsIt() {
        // Title and body travel as the notification.title and notification.body extras.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notification.title", "Match day").putExtra("notification.body", "Your match starts now");
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        ServiceController<PushNotifications> service = Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 1);

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Match day", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your match starts now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.app_icon_round, notification.getSmallIcon().getResId());
        String channel = RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // Tapping the notification opens MainActivity through an activity PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Destroying the service cancels what it showed.
        service.destroy();
        assertEquals(0, notifications().size());
    }

    @Test
    public void messageWithoutANotificationShowsNothingAndThePageCanClearAll() {
        // A data-only message shows nothing, while a body alone is enough for a notification.
        Robolectric.buildService(PushNotifications.class, new Intent().putExtra("score", "3")).create().startCommand(0, 1);
        assertEquals(0, notifications().size());

        Robolectric.buildService(PushNotifications.class, new Intent().putExtra("notification.body", "Come back")).create().startCommand(0, 1);
        assertEquals(1, notifications().size());
        // clearNotifications, called from a freshly launched activity's bridge, clears the
        // notifications posted by the service.
        RecordingWebView.bridge(RecordingWebView.launch()).clearNotifications();
        assertEquals(0, notifications().size());
    }
}
