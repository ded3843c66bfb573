/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API can't be had here: the "me" request
 * answers, on the main thread, the user's id and each requested field that the login result carried.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Map<String, String> me = new HashMap<>();
        me.put("id", accessToken.getUserId());
        for (String field : parameters.getString("fields", "").split(",")) {
            String value = accessToken.user.getString(field.trim());
            if (value != null) {
                me.put(field.trim(), value);
            }
        }
        final JSONObject object = new JSONObject(me);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(object, new GraphResponse()));
    }
}
