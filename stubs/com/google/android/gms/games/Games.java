// Stand-in for Google Play Games leaderboards (com.google.android.gms.games, not served): a
// submitted score is kept in the app's preferences (file "leaderboards") and logged, and the
// leaderboard screen is an intent naming the board.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity);
    }
}
