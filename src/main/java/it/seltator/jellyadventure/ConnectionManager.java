/*
 * Singleton that keeps the last known online state, taken by init and refreshed on every
 * connectivity broadcast. Only a change from offline to online calls
 * RBIABManager.checkTransactions, so repeated broadcasts while online do nothing. init must run
 * once before broadcasts can arrive, and the receiver is registered on the stored context.
 */
package it.seltator.jellyadventure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.galsatia.redbitsdk.RBIABManager;

/**
 * Watches connectivity. When the device is back online it delivers the purchases postponed while
 * the store was unreachable, as the willResumeTransaction alert promises.
 */
public class ConnectionManager {
    private Context context;
    private boolean online;

    private static ConnectionManager mInstance = null;

    private ConnectionManager(Context context) {
        this.context = context;
    }

    public static ConnectionManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ConnectionManager.class) {
                if (mInstance == null) {
                    mInstance = new ConnectionManager(context);
                }
            }
        }
        return mInstance;
    }

    public void init() {
        // The state is read before registering, so a broadcast delivered right at registration
        // does not count as a reconnect when the device was already online.
        online = isOnline();
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isOnline() {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasOnline = online;
            online = isOnline();
            if (online && !wasOnline) {
                RBIABManager.getInstance(ConnectionManager.this.context).checkTransactions();
            }
        }
    };
}
