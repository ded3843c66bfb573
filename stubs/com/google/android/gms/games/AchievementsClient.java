/* Stand-in for Play Games' AchievementsClient: keeps each unlocked achievement (see Games). */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;

public class AchievementsClient {
    private final SharedPreferences games;

    AchievementsClient(Activity activity) {
        this.games = activity.getSharedPreferences("games", 0);
    }

    public void unlock(String id) {
        games.edit().putBoolean("achievement/" + id, true).apply();
    }
}
