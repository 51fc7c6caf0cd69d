// Stand-in for Google Play Games' entry point (game sign-in and leaderboards are not served): its leaderboards
// keep scores in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.LeaderboardsStandIn;

public final class Games {
    /**
     * Scores here last only while the process runs, whereas Play Games keeps them on its servers.
     */
    public static final Leaderboards Leaderboards = new LeaderboardsStandIn();
}
