/*
 * Stand-in for Play Games' LeaderboardsClient: keeps each leaderboard's submitted score (see Games);
 * a leaderboard's screen is an Intent naming the board in the extra "leaderboardId".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences games;

    LeaderboardsClient(Activity activity) {
        this.games = activity.getSharedPreferences("games", 0);
    }

    public void submitScore(String leaderboardId, long score) {
        // Overwrites even with a lower score; the real service keeps the best.
        games.edit().putLong("leaderboard/" + leaderboardId, score).apply();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }
}
