/*
 * Checks game-network sign-in, leaderboard scores and the leaderboard screen as the game reaches
 * them through the bridge. signIn() launches, asks for login and then settles the main looper. A
 * later start() is a new launch with fresh singletons, in which didInit signs the same player in
 * again and loads friends' scores. The tests therefore chain launches in this order.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import it.seltator.jellyadventure.JellyAppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameNetworkTest {
    private static JellyAppActivity signIn() {
        JellyAppActivity activity = GameHost.start();
        GameHost.bridge().loginGameNetworkReceiver(new JSONObject());
        // The request flag stays set until the main looper runs, which is where sign-in completes
        // and clears it.
        assertTrue(GameHost.bridge().loginGameNetworkRequested);
        GameHost.idle();
        assertTrue(activity.isSignedIn());
        assertFalse(GameHost.bridge().loginGameNetworkRequested);
        return activity;
    }

    @Test
    public void didInitRemovesTheSplashAndStartsTheGameHelper() {
        signIn();
        // The next launch: the helper, started by didInit, signs the returning player in.
        JellyAppActivity activity = GameHost.start();
        // A fresh launch keeps the splash up until the game sends didInit.
        assertTrue(RBActivityManager.getInstance().isSplashOnScreen());
        GameHost.bridge().didInitReceiver(new JSONObject());
        GameHost.idle();
        assertFalse(RBActivityManager.getInstance().isSplashOnScreen());
        assertTrue(activity.isSignedIn());
    }

    @Test
    public void scoresGoToTheLeaderboardAndBackToTheGame() throws Exception {
        JSONObject friends = new JSONObject("{\"leaderboard\":0,\"callback\":\"cb\"}");
        GameHost.start();
        GameHost.bridge().getFriendsScoreAndNamesReceiver(friends);
        GameHost.idle();
        // Before any sign-in, the friends query still answers its callback, with status false.
        assertFalse(GameHost.nativeMessage("cb").getBoolean("status"));

        signIn();
        // The score arrives as a string and its context is kept with it; the context comes back
        // below as the friend entry's skinId.
        GameHost.bridge().submitScoreReceiver(new JSONObject("{\"leaderboard\":0,\"score\":\"1200\",\"context\":\"skin3\"}"));
        GameHost.bridge().getMyScoreForLeaderboardReceiver(new JSONObject("{\"leaderboard\":0}"));
        GameHost.idle();
        // The score sent as the string "1200" is read back here as the number 1200.
        assertEquals(1200, GameHost.nativeMessage("didGetMyScore").getLong("score"));

        // Friends' scores are loaded at sign-in: the next launch's.
        GameHost.start();
        GameHost.bridge().didInitReceiver(new JSONObject());
        GameHost.idle();
        GameHost.bridge().getFriendsScoreAndNamesReceiver(friends);
        GameHost.idle();
        // The same callback name also holds the earlier false reply; nativeMessage returns the
        // newer one, from this launch.
        JSONObject reply = GameHost.nativeMessage("cb");
        assertTrue(reply.getBoolean("status"));
        assertEquals("{\"name\":\"Player\",\"score\":\"1200\",\"skinId\":\"skin3\"}", reply.getJSONArray("scores").get(0).toString());
    }

    @Test
    public void openLeaderboardStartsItsScreenWhenSignedIn() throws Exception {
        JellyAppActivity activity = signIn();
        GameHost.bridge().openLeaderboardReceiver(new JSONObject("{\"leaderboard\":0}"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", started.intent.getAction());
        // Leaderboard 0 in the game's message selects entry 0 of the Android leaderboard id table.
        assertEquals(RBAppConstants.kLeaderboardsIDAndroid[0], started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }
}
