/* Stand-in for Play Games' GamesClient: keeps where the games popups show (see Games). */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final SharedPreferences games;

    GamesClient(Activity activity) {
        this.games = activity.getSharedPreferences("games", 0);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        games.edit().putInt("popupGravity", gravity).apply();
        return Tasks.forResult(null);
    }
}
