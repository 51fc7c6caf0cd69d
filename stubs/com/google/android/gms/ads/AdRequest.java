// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not rebuilt here): a request that
// carries nothing, since the stand-in serves blank ads.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
