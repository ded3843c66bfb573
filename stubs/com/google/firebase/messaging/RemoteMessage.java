/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a delivered message's extras; it has a
 * notification when they hold "notification.title" or "notification.body".
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public Notification getNotification() {
        if (!data.containsKey("notification.title") && !data.containsKey("notification.body")) {
            return null;
        }
        return new Notification(data.getString("notification.title"), data.getString("notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
