// Stand-in for Google Play Games' leaderboard (game leaderboards are not served).
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
    String getLeaderboardId();
    String getDisplayName();
}
