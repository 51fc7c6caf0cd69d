// Stand-in for Unity Ads' 1.x listener (ad services are not rebuilt here).
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();
    void onShow();
    void onVideoStarted();
    void onVideoCompleted(String rewardItemKey, boolean skipped);
    void onFetchCompleted();
    void onFetchFailed();
}
