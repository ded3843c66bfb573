/*
 * Shows a system notification for each incoming Firebase message that carries a notification
 * payload; tapping it opens MainActivity with the title in the "key" extra. Data-only messages
 * produce nothing. All of the app's notifications are cancelled when this service is destroyed.
 */
package com.mitarel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotifications extends FirebaseMessagingService {
	private void showNotification(String title, String body) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key", title);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
		// notification replaces the title held in its extra.
		PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(body)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon_round))
				.setSmallIcon(R.mipmap.app_icon_round)
				.setContentIntent(pintent)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {


			// From Android 8.0 a notification only shows on an existing channel, so the channel
			// named in the builder is created before notify. Creating it again with the same id
			// leaves its importance unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Sample Game",
						NotificationManager.IMPORTANCE_HIGH);

				manager.createNotificationChannel(channel);
			}
			// The fixed id 1 makes each message replace the one still shown rather than stacking.
			manager.notify(1, builder.build());

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		if (notification != null) {
			showNotification(notification.getTitle(), notification.getBody());

		}
	}
}
