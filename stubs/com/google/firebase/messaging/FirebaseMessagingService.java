/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The messaging host can't be had
 * here; it starts the service with an Intent: the extra "token" hands on a new token, any other
 * Intent is a message, which becomes the RemoteMessage for onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            // Runs on the main thread here; the library calls onMessageReceived on a background
            // thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
