// Stand-in for Google Play Games' leaderboard variant constants (game leaderboards are not served).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
    int COLLECTION_SOCIAL = 1;
}
