package it.seltator.jellyadventure;

import android.content.Context;

// SKELETON (compile-only, replaced by branch billing)
public class ConnectionManager {
    public static ConnectionManager getInstance(Context context) { return new ConnectionManager(); }
    public void init() { }
}
