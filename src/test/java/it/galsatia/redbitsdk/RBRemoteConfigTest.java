/*
 * Checks that launch fetches the remote config into the game's preferences at most once an hour,
 * and that defaults never overwrite fetched values. It also checks that the server's update popup
 * opens the store page and shows only once. Config values and the request time in seconds go to
 * the "Cocos2dxPrefsFile" preferences, while the popup id goes to the default shared preferences.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import it.seltator.jellyadventure.JellyAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// Remote config and the update popup against the studio server stand-in (stubs/studio-data.json).
@RunWith(RobolectricTestRunner.class)
public class RBRemoteConfigTest {

    private static SharedPreferences prefs() {
        // Mode 0 is the private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0);
    }

    @Test
    public void startFetchesTheConfigIntoPrefs() throws Exception {
        // Measured in seconds to match the stored request date.
        long before = System.currentTimeMillis() / 1000;
        GameHost.start();
        // The fetch may be queued after the tasks that launch waited for, so the test waits again.
        GameHost.finishTasks();
        assertEquals(2.5f, prefs().getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(3f, prefs().getFloat("rb_interstitialFrequency", -1), 0);
        assertEquals(4500L, prefs().getLong("rb_internalInterstitialTimeout", -1));
        assertTrue(prefs().getLong("rb_lastRemoteConfigRequestDate", 0) >= before);
    }

    @Test
    public void withinTheHourNoRequestIsMadeAndDefaultsNeverOverwrite() throws Exception {
        long earlier = System.currentTimeMillis() / 1000 - 60;
        // A request 60 seconds ago is within the hour, so launch skips the fetch and writes the
        // defaults 0.5 and 5, which leave the timeout key out.
        prefs().edit().putLong("rb_lastRemoteConfigRequestDate", earlier).commit();
        JellyAppActivity activity = GameHost.start();
        GameHost.finishTasks();
        assertEquals(0.5f, prefs().getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(5f, prefs().getFloat("rb_interstitialFrequency", -1), 0);
        assertFalse(prefs().contains("rb_internalInterstitialTimeout"));

        // An hour after the last fetch, the next load fetches; the defaults then leave the fetched values alone.
        prefs().edit().putLong("rb_lastRemoteConfigRequestDate", earlier - 3600).commit();
        // The last fetch is now 3660 seconds back, past the hour, so this load requests again.
        RBRemoteConfig.getInstance(activity).loadRemoteConfig();
        GameHost.finishTasks();
        // Run after the fetch, the defaults change nothing: 2.5 and 3 stay.
        RBRemoteConfig.getInstance(activity).initDefaultsIfNeeded();
        assertEquals(2.5f, prefs().getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(3f, prefs().getFloat("rb_interstitialFrequency", -1), 0);
    }

    @Test
    public void updatePopupOpensTheStoreAndShowsOnlyOnce() throws Exception {
        JellyAppActivity activity = GameHost.start();
        GameHost.finishTasks();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals("Update available", shadowOf(popup).getTitle().toString());
        // The popup's id is saved when it shows, and the next launch compares against it.
        assertEquals("2025-03-01", PreferenceManager.getDefaultSharedPreferences(activity).getString("rb_lastPopupId", ""));

        // The positive button closes the popup and opens the store page for the app's package.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertFalse(popup.isShowing());
        assertEquals(Uri.parse("market://details?id=it.seltator.jellyadventure"),
                shadowOf(activity).getNextStartedActivity().getData());

        // The next launch gets the same one-time popup from the server and shows nothing.
        GameHost.start();
        GameHost.finishTasks();
        // No new dialog was created, so the latest one is still the first popup.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }
}
