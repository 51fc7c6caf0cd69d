package it.galsatia.redbitsdk.admob;

import android.content.Context;

// SKELETON (compile-only, replaced by branch admob)
public class RBAdMobManager {
    public static RBAdMobManager getInstance(Context context) { return new RBAdMobManager(); }
    public void loadInterstitial() { }
    public void displayInterstitial() { }
    public void displayBanner(boolean atBottom, boolean animated) { }
    public void hideBanner(boolean animated) { }
    public double getBannerHPoints() { return 0; }
}
