package it.seltator.jellyadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import it.galsatia.redbitsdk.GameHost;
import it.galsatia.redbitsdk.RBActivityManager;
import it.galsatia.redbitsdk.RedBitApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheGameBehindTheSplash() {
        JellyAppActivity activity = GameHost.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof RedBitApp);
        assertNotNull(((RedBitApp) activity.getApplication()).getKochavaTracker());
        assertNotNull(GameHost.bridge());
        assertTrue(RBActivityManager.getInstance().isSplashOnScreen());
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertEquals(5.f, prefs.getFloat("rb_interstitialFrequency", -1), 0);
        assertNotNull(GameHost.nativeMessage("unityAdsFetchCompletedCallback"));
    }
}
