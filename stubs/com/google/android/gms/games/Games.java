/*
 * Stand-in for Play Games' Games entry point. The games service can't be had here: its clients
 * keep what the app sends them (unlocked achievements, submitted scores, the popups' gravity)
 * in the app's own settings, under "games".
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    /**
     * The account is ignored here; the library binds the client to it.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity);
    }
}
