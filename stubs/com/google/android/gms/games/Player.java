// Stand-in for Google Play Games' player (game sign-in and leaderboards are not served).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
    String getDisplayName();
}
