/*
 * Receives new Firebase messaging tokens and only passes them to the default handler.
 */
package com.mitarel;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
	@Override
	public void onNewToken(String refreshedToken) {
		super.onNewToken(refreshedToken);
	}
}
