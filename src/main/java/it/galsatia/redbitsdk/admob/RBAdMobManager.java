/*
 * Singleton, bound to the game activity, that builds both ad views once inside the content frame.
 * The banner is attached hidden and starts loading at once. The interstitial's overlay is attached
 * only when displayInterstitial finds a loaded ad, and its close button removes it. The listeners
 * set load flags that gate what can be shown: interstitialLoaded is cleared on display so each
 * load shows at most once, and bannerLoaded feeds getBannerHPoints. Showing and hiding the banner
 * fade its alpha through fadeBanner, which reports completion by broadcast at the end of the
 * animation or at once.
 */
package it.galsatia.redbitsdk.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.galsatia.redbitsdk.R;
import it.galsatia.redbitsdk.RBUtils;

/**
 * The banner is an ad view over the game, at its top or bottom; the interstitial is an ad in an
 * overlay over the game with a close button (R.id.close_button_id, which is how
 * RBActivityManager.isInterstitialOnScreen tells it is on screen). Both tell the bridge what
 * happens through local broadcasts.
 */
public class RBAdMobManager {
    // Google's sample ad unit for banners; the game's own ad units go here.
    private static final String kAdUnitID = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Fade duration in milliseconds for showing and hiding the banner.
     */
    private static final int kBannerAnimationMs = 300;

    private Activity activity;
    private FrameLayout content;
    private AdView bannerView;
    private boolean bannerLoaded = false;
    private FrameLayout interstitialOverlay;
    private AdView interstitialView;
    private boolean interstitialLoaded = false;

    /**
     * The context is the game activity. The banner starts loading here and stays hidden until
     * displayBanner.
     */
    private RBAdMobManager(Context context) {
        activity = (Activity) context;
        // Both ads are children of this FrameLayout, so FrameLayout gravity positions them.
        content = (FrameLayout) activity.findViewById(android.R.id.content);
        bannerView = newAdView(AdSize.BANNER, new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerLoaded = true;
                sendBroadcast("AdMobBannerLoad");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                RBUtils.debugLog("RBAdMobManager::banner failed to load " + errorCode);
                sendBroadcast("AdMobBannerLoadFail");
            }
        });
        // Hidden until displayBanner, but attached now so the load runs and displayBanner's
        // getLayoutParams returns these FrameLayout params.
        bannerView.setVisibility(View.GONE);
        content.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView.loadAd(new AdRequest.Builder().build());

        // Inflated against content with attachToRoot false, so it gets layout params for that
        // parent but is only added by displayInterstitial.
        interstitialOverlay = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.rb_admob_interstitial, content, false);
        interstitialView = newAdView(AdSize.MEDIUM_RECTANGLE, new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
                sendBroadcast("AdMobInterstitialLoad");
            }
        });
        // Under the close button, which the layout holds.
        interstitialOverlay.addView(interstitialView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        interstitialOverlay.findViewById(R.id.close_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad view stays inside the overlay, so the next display reuses it after a new
                // load.
                content.removeView(interstitialOverlay);
                sendBroadcast("DidHideInterstitial");
            }
        });
    }

    private static RBAdMobManager mInstance = null;

    /**
     * The argument is used only on the first call, which must pass the activity.
     */
    public static RBAdMobManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RBAdMobManager.class) {
                if (mInstance == null) {
                    mInstance = new RBAdMobManager(context);
                }
            }
        }
        return mInstance;
    }

    private AdView newAdView(AdSize adSize, AdListener listener) {
        // Each view is tied to the activity and uses the single ad unit id.
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(kAdUnitID);
        adView.setAdListener(listener);
        return adView;
    }

    private void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
    }

    /**
     * interstitialLoaded turns true only in onAdLoaded, so displayInterstitial does nothing until
     * this load finishes.
     */
    public void loadInterstitial() {
        interstitialView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial once; the next one needs loadInterstitial again.
     */
    public void displayInterstitial() {
        // Without a loaded ad the call is ignored; e.g. two displays after one load add the
        // overlay only once, so a view that already has a parent is never added again.
        if (interstitialLoaded) {
            interstitialLoaded = false;
            content.addView(interstitialOverlay);
        }
    }

    public void displayBanner(boolean atBottom, boolean animated) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        // Gravity is rebuilt on every call, so calling again moves a banner shown at the top to
        // the bottom.
        params.gravity = Gravity.CENTER_HORIZONTAL | (atBottom ? Gravity.BOTTOM : Gravity.TOP);
        bannerView.setLayoutParams(params);
        bannerView.setVisibility(View.VISIBLE);
        // WillShowBanner is sent at once; DidShowBanner waits for the fade to end, or follows at
        // once when not animated.
        sendBroadcast("WillShowBanner");
        fadeBanner(0, 1, animated, new Runnable() {
            @Override
            public void run() {
                sendBroadcast("DidShowBanner");
            }
        });
    }

    public void hideBanner(boolean animated) {
        fadeBanner(1, 0, animated, new Runnable() {
            @Override
            public void run() {
                // The banner becomes GONE only after the fade, so it stays visible while fading
                // out.
                bannerView.setVisibility(View.GONE);
                sendBroadcast("DidHideBanner");
            }
        });
    }

    private void fadeBanner(float from, float to, boolean animated, Runnable end) {
        // Cancelling drops a running fade together with its end action, so a hide during a show
        // never sends DidShowBanner afterwards.
        bannerView.animate().cancel();
        // Without animation, alpha jumps straight to its target and end runs synchronously.
        bannerView.setAlpha(animated ? from : to);
        if (animated)
            bannerView.animate().alpha(to).setDuration(kBannerAnimationMs).withEndAction(end);
        else
            end.run();
    }

    /**
     * The banner's height in density-independent points, 0 until a banner has loaded.
     */
    public double getBannerHPoints() {
        // The ad size height is in dp, e.g. 50 for AdSize.BANNER.
        return bannerLoaded ? bannerView.getAdSize().getHeight() : 0;
    }
}
