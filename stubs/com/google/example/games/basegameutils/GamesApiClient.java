// Stand-in for the Google Play services client that GameHelper connects (game sign-in is not served): it is
// connected while a player is signed in on this device.
package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

public class GamesApiClient extends GoogleApiClient {
    private Player player;

    public Player getPlayer() {
        return player;
    }

    void signIn(Player signedIn) {
        player = signedIn;
    }

    @Override public boolean hasConnectedApi(Api<?> api) { return isConnected(); }
    @Override public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED); }
    /**
     * Connect and reconnect do nothing here, and no registered callback or listener is kept or
     * called; only GameHelper's sign-in connects this client.
     */
    @Override public void connect() { }
    /**
     * This returns at once with the current state, which is SIGN_IN_REQUIRED while no player is
     * set.
     */
    @Override public ConnectionResult blockingConnect() { return getConnectionResult(null); }
    @Override public ConnectionResult blockingConnect(long timeout, TimeUnit unit) { return getConnectionResult(null); }
    @Override public void disconnect() { player = null; }
    @Override public void reconnect() { }
    @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { player = null; return PendingResults.immediatePendingResult(new Status(0)); }
    @Override public void stopAutoManage(FragmentActivity activity) { }
    @Override public boolean isConnected() { return player != null; }
    @Override public boolean isConnecting() { return false; }
    @Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
    @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
    @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
    @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
    @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
    @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
}
