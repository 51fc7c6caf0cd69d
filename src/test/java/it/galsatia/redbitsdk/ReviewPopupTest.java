/*
 * Checks the review popup: when the counter and the stored flags let it show, and what each button
 * of its dialogs stores or opens. A dialog counts as shown when the latest alert dialog is no
 * longer the one captured after launch. Buttons are pressed on whichever dialog is latest. The
 * chain runs from a first question to a rating or feedback dialog, whose answers set rb_ flags in
 * the default shared preferences.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import it.seltator.jellyadventure.JellyAppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPopupTest {
    private JellyAppActivity activity;
    private SharedPreferences prefs;
    /**
     * Null when launch showed no dialog; either way it is the baseline that the later assertSame
     * and assertNotSame calls compare against.
     */
    private AlertDialog update;

    @Before
    public void start() {
        activity = GameHost.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The update popup (the studio server has a newer version) may be on screen since the start.
        update = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on screen; returns the next dialog's title. */
    private static String press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        GameHost.idle();
        // If the click opened no new dialog, this returns the title of the dialog already on
        // screen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void showsPopupAtTwentiethCountWhenAllowed() throws Exception {
        prefs.edit().putInt("rb_feedbackCounter", 19).commit();
        GameHost.bridge().increaseReviewCounterAndShow(new JSONObject());
        // Without canShow the counter still rises, here from 19 to 20.
        assertEquals(20, prefs.getInt("rb_feedbackCounter", 0));
        prefs.edit().putInt("rb_feedbackCounter", 18).commit();
        GameHost.bridge().increaseReviewCounterAndShow(new JSONObject("{\"canShow\":true}"));
        // From 18 the count reaches only 19, so even with canShow no dialog appears.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        JSONObject canShow = new JSONObject("{\"canShow\":true}");
        // Sent from the game thread at 19, the count reaches 20 and the popup shows, after which
        // the counter resets to 0.
        GameHost.onGameThread(() -> GameHost.bridge().increaseReviewCounterAndShow(canShow));
        assertNotSame(update, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, prefs.getInt("rb_feedbackCounter", -1));
    }

    @Test
    public void popupWaitsForEveryCheck() {
        long now = System.currentTimeMillis();
        // Each editor holds one change and is committed alone, so every pass tests a single check:
        // never-show, a show time one minute ahead, the execution time set to now, and an earlier
        // rb_popup_version_4 answer.
        SharedPreferences.Editor[] blockers = {prefs.edit().putBoolean("rb_never_show_popup", true),
                prefs.edit().putLong("rb_popupTimeStamp", now + 60000), prefs.edit().putLong("rb_appExecutionTime", now),
                prefs.edit().putBoolean("rb_popup_version_4", true)};
        for (SharedPreferences.Editor blocker : blockers) {
            blocker.commit();
            GameHost.bridge().showReviewPopup(null);
            assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
            // Clearing wipes all default preferences, so the next blocker's key is the only one
            // stored.
            prefs.edit().clear().commit();
        }
        // A show time already reached plus the rb_popup_version_3 flag lets the popup through.
        prefs.edit().putLong("rb_popupTimeStamp", now).putBoolean("rb_popup_version_3", true).commit();
        GameHost.bridge().showReviewPopup(null);
        assertNotSame(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reviewLaterNeverOrYesOpensStore() {
        GameHost.bridge().showReviewPopup(null);
        // Positive on the first dialog leads on to the rating dialog.
        assertEquals("Rate Jelly Adventure", press(AlertDialog.BUTTON_POSITIVE));
        press(AlertDialog.BUTTON_NEUTRAL);
        // Later pushes the next show time 24 hours ahead (86,400,000 ms), within one minute, and
        // sets neither stop flag.
        assertEquals(System.currentTimeMillis() + 24 * 3600000L, prefs.getLong("rb_popupTimeStamp", 0), 60000);
        assertFalse(prefs.contains("rb_popup_version_4") || prefs.contains("rb_never_show_popup"));

        prefs.edit().clear().commit();
        GameHost.bridge().showReviewPopup(null);
        press(AlertDialog.BUTTON_POSITIVE);
        // Declining the rating dialog stores never-show.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("rb_never_show_popup", false));

        prefs.edit().clear().commit();
        GameHost.bridge().showReviewPopup(null);
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores the version 4 and review-left flags and opens the store page.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("rb_popup_version_4", false) && prefs.getBoolean("rb_review_leaved", false));
        assertEquals(Uri.parse("market://details?id=it.seltator.jellyadventure"),
                shadowOf(activity).getNextStartedActivity().getData());

        prefs.edit().clear().commit();
        GameHost.bridge().showReviewPopup(null);
        // Negative on the first dialog leads to the feedback dialog; declining that dialog marks
        // version 4 as answered without setting never-show.
        assertEquals("Send us your feedback", press(AlertDialog.BUTTON_NEGATIVE));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("rb_popup_version_4", false) && !prefs.contains("rb_never_show_popup"));
    }

    @Test
    public void asksToRateTheNewVersionAfterAReview() {
        prefs.edit().putBoolean("rb_review_leaved", true).putBoolean("rb_popup_version_3", true).commit();
        GameHost.bridge().showReviewPopup(null);
        // After a review of an earlier version, the rating dialog asks about the new version
        // instead.
        assertEquals("Rate the new version", press(AlertDialog.BUTTON_POSITIVE));
    }
}
