/*
 * Robolectric tests of the AdMob flow, driven through the game bridge. Each test starts the game
 * with GameHost and calls bridge methods with the JSON the game would send. It then runs posted
 * work with GameHost.idle and checks the messages logged toward native code and the interstitial
 * flag of RBActivityManager. AdView's loadAd posts its result to the main looper, so a load
 * callback exists only after an idle. It reads the active network when called, so whether a load
 * succeeds is fixed at that moment.
 */
package it.galsatia.redbitsdk.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import it.galsatia.redbitsdk.GameHost;
import it.galsatia.redbitsdk.RBActivityManager;
import it.galsatia.redbitsdk.RedBitFWProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RBAdMobManagerTest {
    @Test
    public void bannerLoadsShowsAndHides() throws Exception {
        GameHost.start();
        RedBitFWProxy bridge = GameHost.bridge();
        // The game's first AdMob call makes the manager, which loads the banner.
        bridge.getBannerH(new JSONObject("{\"callback\":\"cb\"}"));
        GameHost.idle();
        // 50 matches the height of AdSize.BANNER, the banner size the test expects to be loaded.
        assertEquals(50, GameHost.nativeMessage("bannerLoadCallback").getDouble("h"), 0);
        bridge.displayBanner(new JSONObject("{\"bottom\":true,\"animated\":true}"));
        GameHost.idle();
        assertEquals(50, GameHost.nativeMessage("willShowBannerCallback").getDouble("h"), 0);
        assertNotNull(GameHost.nativeMessage("didShowBannerCallback"));
        // getBannerH answers on the callback name it is given, here cb, with the height of the
        // banner already loaded. Hiding with animated false still needs an idle before its
        // callback is logged.
        bridge.getBannerH(new JSONObject("{\"callback\":\"cb\"}"));
        bridge.hideBanner(new JSONObject("{\"animated\":false}"));
        GameHost.idle();
        assertEquals(50, GameHost.nativeMessage("cb").getDouble("h"), 0);
        assertNotNull(GameHost.nativeMessage("didHideBannerCallback"));
    }

    @Test
    public void interstitialShowsOnceAndBackClosesIt() throws Exception {
        GameHost.start();
        RedBitFWProxy bridge = GameHost.bridge();
        bridge.loadInterstitial(new JSONObject());
        GameHost.idle();
        assertNotNull(GameHost.nativeMessage("interstitialLoadCallback"));
        bridge.displayInterstitial(new JSONObject());
        GameHost.idle();
        assertTrue(RBActivityManager.getInstance().isInterstitialOnScreen());
        // The back button goes through the game thread. While an interstitial is on screen it
        // closes it, which the hide callback and the cleared flag confirm.
        GameHost.onGameThread(() -> bridge.backButtonReceiver(new JSONObject()));
        assertNotNull(GameHost.nativeMessage("didHideInterstitialCallback"));
        assertFalse(RBActivityManager.getInstance().isInterstitialOnScreen());
        // A second display with no new load shows nothing, so one load serves one showing.
        bridge.displayInterstitial(new JSONObject());
        GameHost.idle();
        assertFalse(RBActivityManager.getInstance().isInterstitialOnScreen());
    }

    @Test
    public void offlineNoAdLoads() throws Exception {
        // The network is cleared before start, so the very first banner and interstitial loads
        // already see no connection and fail.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        GameHost.start();
        RedBitFWProxy bridge = GameHost.bridge();
        bridge.getBannerH(new JSONObject("{\"callback\":\"cb\"}"));
        bridge.loadInterstitial(new JSONObject());
        GameHost.idle();
        assertNotNull(GameHost.nativeMessage("bannerLoadFailCallback"));
        // With the banner failed, getBannerH reports a height of 0 rather than 50.
        assertEquals(0, GameHost.nativeMessage("cb").getDouble("h"), 0);
        bridge.displayInterstitial(new JSONObject());
        GameHost.idle();
        // No interstitial ever loaded, so displayInterstitial has nothing to put on screen.
        assertNull(GameHost.nativeMessage("interstitialLoadCallback"));
        assertFalse(RBActivityManager.getInstance().isInterstitialOnScreen());
    }
}
