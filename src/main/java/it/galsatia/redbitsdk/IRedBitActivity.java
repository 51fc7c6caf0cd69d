/*
 * Contract the game activity offers to the bridge: the host activity, posting to the UI thread,
 * the games sign-in helper and the shared activity manager.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;

import com.google.example.games.basegameutils.GameHelper;

public interface IRedBitActivity {
    Activity getActivity();

    void runOnUiThread(Runnable action);

    GameHelper getGameHelper();

    RBActivityManager getActivityManager();

    boolean isSignedIn();

    void beginUserInitiatedSignIn();
}
