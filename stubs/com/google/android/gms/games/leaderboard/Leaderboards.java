// Stand-in for Google Play Games' leaderboards API (game leaderboards are not served): the calls the game makes.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Declares only five of the library's Leaderboards calls; the real interface also has others, such
 * as submitScoreImmediate, loadLeaderboardMetadata and loadMoreScores.
 */
public interface Leaderboards {
    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

    Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection);

    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults);

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    interface LoadScoresResult extends Result, Releasable {
        Leaderboard getLeaderboard();
        LeaderboardScoreBuffer getScores();
    }
}
