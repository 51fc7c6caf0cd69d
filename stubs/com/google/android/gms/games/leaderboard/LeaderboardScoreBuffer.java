// Stand-in for Google Play Games' score buffer (game leaderboards are not served): a list that is closed after use.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
    private List<LeaderboardScore> scores;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<LeaderboardScore>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    public void close() {
        scores = new ArrayList<LeaderboardScore>();
    }
}
