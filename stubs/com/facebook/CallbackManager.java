/*
 * Stand-in for the Facebook SDK's CallbackManager. The login screen can't be had here; its answer
 * comes back as the activity result of the login request: RESULT_OK with the extras
 * "access_token", "user_id" and the user's fields (such as "email") is a success, RESULT_CANCELED
 * a cancel, anything else an error (with the extra "error", if any).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Where LoginManager registers the login callback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
        } else {
            loginCallback.onError(new FacebookException(data == null ? "No login result" : data.getStringExtra("error")));
        }
        return true;
    }
}
