/*
 * Checks the state that one GameHost.start leaves behind. The app object is a RedBitApp with its
 * tracker built, the bridge is set, and the splash still covers the game. Startup work that needs
 * the network or a worker has already run: the remote-config date is saved, the update dialog is
 * up, and the Unity Ads fetch has reported back.
 */
package it.seltator.jellyadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import it.galsatia.redbitsdk.GameHost;
import it.galsatia.redbitsdk.RBActivityManager;
import it.galsatia.redbitsdk.RedBitApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheGameBehindTheSplash() {
        JellyAppActivity activity = GameHost.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof RedBitApp);
        assertNotNull(((RedBitApp) activity.getApplication()).getKochavaTracker());
        assertNotNull(GameHost.bridge());
        assertTrue(RBActivityManager.getInstance().isSplashOnScreen());
        // Mode 0 is private mode. The key must already exist, which proves the remote-config
        // request was made during start.
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertTrue(prefs.contains("rb_lastRemoteConfigRequestDate"));
        assertEquals("Update available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNotNull(GameHost.nativeMessage("unityAdsFetchCompletedCallback"));
    }
}
