/* Stand-in for the Facebook SDK's AccessToken: the token, the user id and the user's fields that the login result carried. */
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle user;

    AccessToken(Bundle loginResult) {
        this.user = loginResult;
    }

    public String getToken() {
        return user.getString("access_token");
    }

    public String getUserId() {
        return user.getString("user_id");
    }
}
