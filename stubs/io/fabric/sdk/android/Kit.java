// Stand-in for Fabric's kit base class (crash reporting is not served): what Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public abstract class Kit {
    protected void onStart(Context context) {
        // Starting a kit only logs it, and no crash reporting begins.
        Log.i("Fabric", getClass().getSimpleName() + " started for " + context.getPackageName());
    }
}
