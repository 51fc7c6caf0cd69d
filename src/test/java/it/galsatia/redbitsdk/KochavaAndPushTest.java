/*
 * Checks the bridge calls for Kochava attribution and events, crash messages and push notification
 * settings. Tracker, crash and messaging calls are read back from the log under the tags
 * "Kochava", "FirebaseCrash" and "FirebaseMessaging", where the newest entry is the call just
 * made. The push test stores a choice through the bridge, then hands the messaging service a new
 * token, which applies the stored choice.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.kochava.android.tracker.Feature;

import it.seltator.jellyadventure.JellyAppActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KochavaAndPushTest {
    /**
     * The tag must have at least one entry; otherwise the index is -1 and get throws.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /** The tracker's last JSON after the prefix holds exactly these name/value pairs. */
    private static void assertSent(String prefix, String... fields) throws Exception {
        // The prefix, including its trailing space, is cut off, and the rest must parse as a
        // single JSON object.
        JSONObject sent = new JSONObject(lastLog("Kochava").substring(prefix.length()));
        // Names and values alternate, so half the array length is the expected key count;
        // comparing it with the sent length rules out any extra key.
        assertEquals(sent.toString(), fields.length / 2, sent.length());
        for (int i = 0; i < fields.length; i += 2) {
            // getString turns numbers into text, so a float argument of 2.5f is compared as "2.5"
            // and an int argument of 61 as "61".
            assertEquals(fields[i], fields[i + 1], sent.getString(fields[i]));
        }
    }

    @Test
    public void answersAttributionData() {
        GameHost.start();
        assertEquals("{\"attribution\":false}", GameHost.bridge().getKochavaAttributionData());
        // Clearing the tracker's static attribution data makes the bridge answer an empty string
        // instead of JSON.
        ReflectionHelpers.setStaticField(Feature.class, "attributionData", null);
        assertEquals("", GameHost.bridge().getKochavaAttributionData());
    }

    @Test
    public void sendsEventsAndLinksIdentity() throws Exception {
        GameHost.start();
        GameHost.bridge().sendKochavaCustomEvent("Tutorial", "done");
        assertEquals("event Tutorial done", lastLog("Kochava"));
        // The arguments map in order to user_id, level, score, rating_value, duration,
        // description, success, content_type, content_id, order_id, referral_from, quantity and
        // max_rating_value, as the next assertion lists.
        GameHost.bridge().sendKochavaLevelCompleteEvent("u1", "12", "900", 2.5f, 61, "match", "win", "end", "lvl",
                "seg7", "4", 3, 5);
        assertSent("eventStandard LevelComplete ", "user_id", "u1", "level", "12", "score", "900", "rating_value",
                "2.5", "duration", "61", "description", "match", "success", "win", "content_type", "end", "content_id",
                "lvl", "order_id", "seg7", "referral_from", "4", "quantity", "3", "max_rating_value", "5");
        GameHost.bridge().sendKochavaPurchaseEvent("u1", "EUR", 0.5f, "coins_small", "12", 1.5f);
        assertSent("eventStandard Purchase ", "user_id", "u1", "currency", "EUR", "price", "0.5", "content_id",
                "coins_small", "level", "12", "rating_value", "1.5");
        GameHost.bridge().sendKochavaIdentityLink("{\"mail\":\"p@x.example\",\"id\":7,\"no\":null,\"o\":{},\"l\":[1]}");
        // Only the three plain values are sent: the nested object under "o" and the array under
        // "l" are dropped, and the null value arrives as "null".
        assertSent("linkIdentity ", "mail", "p@x.example", "id", "7", "no", "null");
        int logs = ShadowLog.getLogsForTag("Kochava").size();
        // Input holding no plain value, or input that is not JSON at all, sends nothing, so the
        // entry count stays the same.
        GameHost.bridge().sendKochavaIdentityLink("{\"o\":{}}");
        GameHost.bridge().sendKochavaIdentityLink("not json");
        assertEquals(logs, ShadowLog.getLogsForTag("Kochava").size());
    }

    @Test
    public void addsCrashMessages() {
        GameHost.start();
        GameHost.bridge().addCrashMessage("level 12 loaded");
        assertEquals("level 12 loaded", lastLog("FirebaseCrash"));
    }

    @Test
    public void storesPushChoiceAndReappliesItWithNewToken() {
        JellyAppActivity activity = GameHost.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        RBFirebaseMessagingService service = Robolectric.buildService(RBFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("/topics/global", null, "Hi"));

        GameHost.bridge().deregisterForPushNotifications();
        // Each getBoolean default is the opposite of the expected value, so a missing key also
        // fails the assertion.
        assertFalse(prefs.getBoolean("rb_registerForPushNotification", true));
        service.onNewToken("token1");
        // With push turned off, a new token subscribes to the topic "off"; turning push back on
        // makes the next token unsubscribe from it.
        assertTrue(lastLog("FirebaseMessaging").startsWith("subscribed to off"));

        GameHost.bridge().registerForPushNotifications();
        assertTrue(prefs.getBoolean("rb_registerForPushNotification", false));
        service.onNewToken("token2");
        assertTrue(lastLog("FirebaseMessaging").startsWith("unsubscribed from off"));
    }

    @Test
    public void reportsWhetherNotificationsAreEnabled() {
        JellyAppActivity activity = GameHost.start();
        assertTrue(GameHost.bridge().isRegisteredForPushNotifications());
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The answer follows the notification manager's enabled state, which the shadow switches
        // off here.
        assertFalse(GameHost.bridge().isRegisteredForPushNotifications());
    }
}
