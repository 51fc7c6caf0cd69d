/*
 * Robolectric tests for bridge flows that span callbacks or activities: the back-button quit
 * dialog, push-token storage and topic subscriptions in the messaging service, the rewarded-video
 * cycle up to its daily limit, screen-view hits and orientation messages. Messages the bridge
 * sends to the game are read back with GameHost.nativeMessage, and Analytics hits are polled from
 * the GAv4 log tag.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import it.seltator.jellyadventure.JellyAppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    @Test
    public void backButtonAsksToQuitAndYesFinishes() {
        JellyAppActivity activity = GameHost.start();
        GameHost.bridge().backButtonReceiver(new JSONObject());
        GameHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        // Pressing the positive button must finish the activity once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushTokenIsSavedAndTopicsSubscribedOnce() {
        RBFirebaseMessagingService service = Robolectric.buildService(RBFirebaseMessagingService.class).create().get();
        service.onNewToken("token1");
        // After two token refreshes the stored token is the latest, but topics must have been
        // subscribed only once.
        service.onNewToken("token2");
        assertEquals("token2", service.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("rb_pushToken", null));
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            // Each log line is cut at its first comma, keeping just the subscription message.
            logs.add(item.msg.substring(0, item.msg.indexOf(',')));
        }
        // Global is subscribed first, then a topic named by the default locale's string, e.g.
        // en_US.
        assertEquals("[subscribed to global, subscribed to " + Locale.getDefault() + "]", logs.toString());
    }

    @Test
    public void rewardedVideoRewardsTheGameUntilNoneIsLeft() throws Exception {
        JellyAppActivity activity = GameHost.start();
        // Startup must already have sent the initial fetch callback.
        assertNotNull(GameHost.nativeMessage("unityAdsFetchCompletedCallback"));
        GameHost.bridge().showIncentVideo(new JSONObject());
        GameHost.idle();
        // A watched video rewards 50 and then reports the ad as hidden.
        assertEquals(50, GameHost.nativeMessage("unityAdsRewardCallback").getDouble("reward"), 0);
        assertNotNull(GameHost.nativeMessage("unityAdsDidHideCallback"));
        // After three more requests, the latest alert must be the daily-limit alert.
        for (int i = 0; i < 3; i++) {
            GameHost.bridge().showIncentVideo(new JSONObject());
            GameHost.idle();
        }
        assertEquals("No more Videos for today", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The player quits and comes back: the alert shows on the new activity.
        activity.finish();
        // A new activity is built after the old one finishes, and the alert must appear on it, so
        // the bridge must follow the current activity.
        JellyAppActivity later = Robolectric.buildActivity(JellyAppActivity.class).setup().get();
        GameHost.bridge().showIncentVideo(new JSONObject());
        GameHost.idle();
        // Dialog contexts wrap the activity, so the base context is compared.
        assertSame(later, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }

    @Test
    public void screenViewNameSendsAScreenViewHit() throws Exception {
        GameHost.start();
        GameHost.bridge().setScreenViewName(new JSONObject("{\"name\":\"Menu\"}"));
        // Up to 250 polls at 20 ms, about five seconds, for a screenview hit that carries the name
        // as cd.
        for (int i = 0; i < 250; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.contains("Would have sent hit") && item.msg.contains("t=screenview") && item.msg.contains("cd=Menu")) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen view hit: " + ShadowLog.getLogsForTag("GAv4"));
    }

    @Test
    public void orientationChangeTellsTheGame() throws Exception {
        JellyAppActivity activity = GameHost.start();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly runs RedBitCocosActivity's override, which
        // passes the orientation to the bridge, and the bridge sends orientationChanged to the
        // game.
        activity.onConfigurationChanged(config);
        GameHost.idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, GameHost.nativeMessage("orientationChanged").getInt("orientation"));
    }
}
