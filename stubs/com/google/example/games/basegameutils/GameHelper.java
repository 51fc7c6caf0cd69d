// Stand-in for the games sign-in helper of Google's sample utilities (game sign-in is not served). Sign-in
// succeeds when the player asks for it; on start, a player who signed in before on this device is signed in
// again silently, else the silent attempt fails as it does for a player who never signed in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.games.Player;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;
    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private static boolean signedInBefore = false;
    private final GamesApiClient apiClient = new GamesApiClient();
    private GameHelperListener listener;

    /**
     * The activity and client flags are ignored, since this helper never reaches Play services.
     */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener helperListener) {
        listener = helperListener;
    }

    public GamesApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void onStart(Activity activity) {
        if (signedInBefore) {
            signIn();
        } else {
            notifyListener(false);
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // No sign-in resolution screen is started here, so no result belongs to this helper.
    }

    private void signIn() {
        signedInBefore = true;
        // Every sign-in succeeds at once as the same fixed player, where the real helper can fail
        // or need a resolution screen.
        apiClient.signIn(new Player() {
            @Override
            public String getPlayerId() {
                return "local_player";
            }

            @Override
            public String getDisplayName() {
                return "Player";
            }
        });
        Log.i(TAG, "signed in");
        notifyListener(true);
    }

    private void notifyListener(final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSignInSucceeded();
                } else {
                    listener.onSignInFailed();
                }
            }
        });
    }
}
