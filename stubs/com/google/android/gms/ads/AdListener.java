// Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not rebuilt here): the load
// callbacks of an ad view.
package com.google.android.gms.ads;

/**
 * The SDK's class also has open and close callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
