// Stand-in for Unity Ads 1.x (ad services are not rebuilt here). It serves blank rewarded videos: after init
// the fetch completes on the main looper with a day's budget of videos; show plays one at once (show, start,
// completed with the reward item key, hide) and fetches the next while the budget lasts.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    public static final String TAG = "UnityAds";
    private static final int VIDEOS_PER_DAY = 3;
    private static final String REWARD_ITEM_KEY = "coins";

    private static IUnityAdsListener listener;
    private static int videosLeft;
    private static boolean fetched;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        Log.i(TAG, "init " + gameId);
        listener = adsListener;
        videosLeft = VIDEOS_PER_DAY;
        fetch();
    }

    private static void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = videosLeft > 0;
                if (fetched) {
                    listener.onFetchCompleted();
                } else {
                    listener.onFetchFailed();
                }
            }
        });
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static boolean canShowAds() {
        return fetched && videosLeft > 0;
    }

    public static boolean show() {
        if (!canShowAds()) {
            return false;
        }
        // The whole video plays within show: the listener gets show, start, an unskipped
        // completion and hide before show returns, while a real video plays over time.
        videosLeft--;
        fetched = false;
        Log.i(TAG, "showing a blank video, " + videosLeft + " left today");
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(REWARD_ITEM_KEY, false);
        listener.onHide();
        fetch();
        return true;
    }
}
