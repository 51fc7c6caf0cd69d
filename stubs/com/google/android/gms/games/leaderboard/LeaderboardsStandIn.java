// Stand-in for Google Play Games' leaderboards service (game leaderboards are not served): each leaderboard keeps
// the best score of each player in memory, with its time and tag. The only player here is the one signed in on
// this device, so the social collection holds the scores of the players signed in here.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.GamesApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsStandIn implements Leaderboards {
    private final Map<String, Map<String, Score>> boards = new HashMap<String, Map<String, Score>>();

    private static Player player(GoogleApiClient apiClient) {
        Player player = ((GamesApiClient) apiClient).getPlayer();
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return player;
    }

    private synchronized Map<String, Score> board(String leaderboardId) {
        if (!boards.containsKey(leaderboardId)) {
            boards.put(leaderboardId, new LinkedHashMap<String, Score>());
        }
        return boards.get(leaderboardId);
    }

    private synchronized List<Score> ranked(String leaderboardId) {
        List<Score> list = new ArrayList<Score>(board(leaderboardId).values());
        Collections.sort(list, new Comparator<Score>() {
            @Override
            public int compare(Score a, Score b) {
                return Long.compare(b.raw, a.raw);
            }
        });
        for (int i = 0; i < list.size(); i++) {
            // Ranks are written into the shared Score objects, so a score already handed out can
            // change rank after a later load, unlike the fixed results the service returns.
            list.get(i).rank = i + 1;
        }
        return list;
    }

    @Override
    public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
        player(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    @Override
    public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
        player(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    @Override
    public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
        Player player = player(apiClient);
        Score best = board(leaderboardId).get(player.getPlayerId());
        // Only a larger score replaces the kept best, as if every board ranked higher scores
        // first, while Play Games boards can be set to rank lower scores first.
        if (best == null || score > best.raw) {
            board(leaderboardId).put(player.getPlayerId(), new Score(player, score, scoreTag));
        }
    }

    @Override
    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
        final String playerId = player(apiClient).getPlayerId();
        ranked(leaderboardId);
        final Score score = board(leaderboardId).get(playerId);
        // The span and collection arguments are ignored here, and the result is complete at once
        // with a success status, whereas the service filters by them and answers later.
        return PendingResults.immediatePendingResult((LoadPlayerScoreResult) new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return score;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    @Override
    public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, final String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        player(apiClient);
        List<Score> top = ranked(leaderboardId);
        final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>(top.subList(0, Math.min(maxResults, top.size()))));
        return PendingResults.immediatePendingResult((LoadScoresResult) new LoadScoresResult() {
            @Override
            public Leaderboard getLeaderboard() {
                return new Leaderboard() {
                    @Override
                    public String getLeaderboardId() {
                        return leaderboardId;
                    }

                    @Override
                    public String getDisplayName() {
                        // The board's id serves as its display name, where the service gives the
                        // name set for the board.
                        return leaderboardId;
                    }
                };
            }

            @Override
            public LeaderboardScoreBuffer getScores() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }

            @Override
            public void release() {
                buffer.close();
            }
        });
    }

    private static class Score implements LeaderboardScore {
        final Player holder;
        final long raw;
        final String tag;
        final long timestamp = System.currentTimeMillis();
        int rank;

        Score(Player holder, long raw, String tag) {
            this.holder = holder;
            this.raw = raw;
            this.tag = tag;
        }

        public String getDisplayRank() { return String.valueOf(rank); }
        public String getDisplayScore() { return String.valueOf(raw); }
        public long getRawScore() { return raw; }
        public String getScoreHolderDisplayName() { return holder.getDisplayName(); }
        public Player getScoreHolder() { return holder; }
        public long getTimestampMillis() { return timestamp; }
        public String getScoreTag() { return tag; }
    }
}
