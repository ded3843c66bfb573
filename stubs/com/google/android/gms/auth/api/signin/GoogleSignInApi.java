/*
 * Stand-in for Google Sign-In's GoogleSignInApi. The sign-in screen can't be had here; its answer
 * comes back in the result Intent as Android delivers it: the account in the extras "id" and
 * "email", or none, with an optional "statusMessage", for a failed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            String message = data == null ? null : data.getStringExtra("statusMessage");
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, message));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
