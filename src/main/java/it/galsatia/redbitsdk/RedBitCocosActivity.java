package it.galsatia.redbitsdk;

import android.content.res.Configuration;
import android.os.Bundle;

public class RedBitCocosActivity extends RedBitCocosGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge registers itself with the NDK helper, so it exists before the game sends its first message.
        RedBitFWProxy.getInstance(this);
        RBActivityManager.getInstance().showSplash(this);
        RBRemoteConfig.getInstance(this).initDefaultsIfNeeded();
        RBRemoteConfig.getInstance(this).loadRemoteConfig();
        RBCustomAlertView.getInstance(this).init();
        RBUtils.scheduleLocalNotifications(this);
        RBUnityAdsManager.getInstance(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RedBitFWProxy.getInstance(this).orientationChanged(newConfig.orientation);
    }
}
