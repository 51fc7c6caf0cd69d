/*
 * Wraps Unity Ads for rewarded videos and turns its listener callbacks into local broadcasts named
 * by the public string constants, which app code can receive through LocalBroadcastManager. The
 * single instance initialises Unity Ads when first created, so the first Context passed to
 * getInstance must be an Activity. Later calls replace the stored Context used for broadcasts and
 * alerts.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class RBUnityAdsManager implements IUnityAdsListener {
    public static final String UnityAdsFetchCompleted = "UnityAdsFetchCompleted";
    public static final String UnityAdsFetchFailed = "UnityAdsFetchFailed";
    public static final String UnityAdsDidHide = "UnityAdsDidHide";
    public static final String UnityAdsReward = "UnityAdsReward";
    private Context context;

    private RBUnityAdsManager(Context context) {
        this.context = context;
        // Throws ClassCastException if the first Context is not an Activity.
        UnityAds.init((Activity)context, "UNITY_GAME_ID", this);
    }

    private static RBUnityAdsManager mInstance = null;

    static RBUnityAdsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RBUnityAdsManager.class) {
                if (mInstance == null) {
                    mInstance = new RBUnityAdsManager(context);
                }
            }
        }
        mInstance.context = context;

        return mInstance;
    }

    public boolean canShowAds() {
        RBUtils.debugLog("canShowAds: " + (UnityAds.canShow() && UnityAds.canShowAds()));
        // Both checks must pass before a video is shown.
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    public void showIncentVideo() {
        if (canShowAds()) {
            UnityAds.show();
        }
        else {
            // Shown in place of a video whenever canShowAds is false.
            RBUtils.displayAlert(context, "No more Videos for today", "Come back tomorrow!");
        }
    }


    @Override
    public void onHide() {
        RBUtils.debugLog("RBUnityAdsManager::onHide");
        Intent intent = new Intent(UnityAdsDidHide);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // A skipped video sends no reward broadcast.
        if (!skipped) {
            // rewardItemKey is read as the reward amount; a non-numeric key or a value of 0 falls
            // back to 50, so "100" gives 100.0 and "gold" gives 50.
            float numberOfCoins = 50;
            try {
                numberOfCoins = Float.parseFloat(rewardItemKey);
            } catch (Exception e) {
                RBUtils.debugLog("RBUnityAdsManager::onVideoCompleted exception: " + e.getMessage());
            }

            if (numberOfCoins == 0)
                numberOfCoins = 50;

            Intent intent = new Intent(UnityAdsReward);
            // The reward goes out as a float extra under "reward".
            intent.putExtra("reward", numberOfCoins);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onFetchCompleted() {
        RBUtils.debugLog("RBUnityAdsManager::fetchcompleted");
        Intent intent = new Intent(UnityAdsFetchCompleted);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onFetchFailed() {
        RBUtils.debugLog("RBUnityAdsManager::fetchfailed");
        Intent intent = new Intent(UnityAdsFetchFailed);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
