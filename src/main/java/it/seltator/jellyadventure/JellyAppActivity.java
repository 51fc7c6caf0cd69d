/*
 * Game entry activity: after the base activity's setup, it starts crash reporting for Java and
 * native code, initialises the connection manager, then sets up Firebase through a native method.
 */
package it.seltator.jellyadventure;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import it.galsatia.redbitsdk.RedBitCocosActivity;

public class JellyAppActivity extends RedBitCocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        ConnectionManager.getInstance(this).init();
        this.initFirebase();
    }
    public native void initFirebase();
}
