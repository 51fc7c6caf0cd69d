/*
 * Process-wide singleton that keeps the activity last passed to showSplash, and every other method
 * reads that activity. The splash view covers the content until checkSplash removes it. An
 * interstitial counts as shown when its close button can be found in that activity. Screen size
 * comes from the activity's display metrics. Screen-view hits go through the application's global
 * Analytics tracker, using the name stored by setGAScreenName. showSplash must therefore run
 * before any other call.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class RBActivityManager {
    private Activity activity;
    private ImageView splash;
    private String gaScreenName;

    private static RBActivityManager mInstance = null;

    public static RBActivityManager getInstance() {
        if (mInstance == null) {
            synchronized (RBActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new RBActivityManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The splash covers the game until the game reports that it is ready (checkSplash).
     */
    public void showSplash(Activity activity) {
        this.activity = activity;
        splash = new ImageView(activity);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        activity.addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void checkSplash() {
        // splash is nulled after removal, so repeated calls do nothing and the game can report
        // readiness more than once.
        if (splash != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
            splash = null;
        }
    }

    public boolean isSplashOnScreen() {
        return splash != null;
    }

    public boolean isInterstitialOnScreen() {
        // The close button is in the view tree only while the interstitial overlay is attached, so
        // finding it stands for the overlay being on screen.
        return activity.findViewById(R.id.close_button_id) != null;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public void setGAScreenName(String screenName) {
        gaScreenName = screenName;
    }

    public void sendGAScreenView() {
        Tracker tracker = ((RedBitApp) activity.getApplication()).getGlobalTracker();
        // The name stays set between calls, so each send reuses the last name given, and it is
        // null until setGAScreenName runs.
        tracker.setScreenName(gaScreenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
