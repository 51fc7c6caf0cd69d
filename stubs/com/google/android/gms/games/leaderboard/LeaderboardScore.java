// Stand-in for Google Play Games' leaderboard score (game leaderboards are not served).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    String getDisplayRank();
    String getDisplayScore();
    long getRawScore();
    String getScoreHolderDisplayName();
    Player getScoreHolder();
    long getTimestampMillis();
    String getScoreTag();
}
