// Stand-in for Google Play Games leaderboards (see Games.java).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    /**
     * Overwrites any stored score, even a better one, unlike Play Games, which keeps the player's
     * best score.
     */
    public void submitScore(String leaderboardId, int score) {
        context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE).edit().putInt(leaderboardId, score).apply();
        Log.i("Leaderboards", leaderboardId + " " + score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboard_id", leaderboardId), null);
    }
}
