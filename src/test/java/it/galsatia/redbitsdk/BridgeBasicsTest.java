/*
 * Robolectric tests that call the bridge's receiver methods directly. GameHost starts the game
 * activity and idles the main looper so posted UI work runs before the assertions. Effects are
 * read back from shadows: the latest alert dialog, the next started activity's intent and the
 * content view count. Analytics hits are read as GAv4 log lines, polled because they are logged
 * off the main thread. The RBUtils encoding, hashing, file and package-name helpers are checked
 * with fixed inputs and expected outputs.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import it.seltator.jellyadventure.JellyAppActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeBasicsTest {
    private JellyAppActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    /** The GA hit holding this text; GA logs it from a worker thread a few ms after the send. */
    private static String gaHit(String text) throws InterruptedException {
        // 150 tries at 20 ms give the worker about three seconds to log the hit before the test
        // fails.
        for (int i = 0; i < 150; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                // Matching is by substring of the logged hit parameters, so callers pass fragments
                // such as ea=..., ec=....
                if (item.msg.contains("Would have sent hit") && item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no GA hit with " + text);
    }

    private Uri openedUrl() {
        // Idling first lets the posted activity start happen; getNextStartedActivity also consumes
        // it, so each call sees the next start.
        GameHost.idle();
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void displaysAlertOnlyWithTitleAndMessage() throws Exception {
        // The dialog already shown at start, possibly null, is kept to prove that a title without
        // a message shows nothing new.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        GameHost.bridge().displayAlertReceiver(new JSONObject("{\"title\":\"Hi\"}"));
        GameHost.idle();
        // The same dialog means a JSON without a message was ignored.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        GameHost.bridge().displayAlertReceiver(new JSONObject("{\"title\":\"Hi\",\"message\":\"Level up\"}"));
        GameHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hi", shadowOf(dialog).getTitle().toString());
        assertEquals("Level up", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void opensUrlsAndTracksCrossPromotion() throws Exception {
        GameHost.bridge().openUrlReceiver(new JSONObject("{\"url\":\"http://www.studio.example/\"}"));
        assertEquals(Uri.parse("http://www.studio.example/"), openedUrl());
        // A non-empty id gives a cross-promotion hit whose action names the target by the last
        // part of its package id, tracked under the cross-promotion property.
        GameHost.bridge().openAppUrlReceiver(
                new JSONObject("{\"category\":\"Interstitial\",\"url\":\"market://x\",\"id\":\"com.studio.otherGame\"}"));
        assertEquals(Uri.parse("market://x"), openedUrl());
        // An empty id is reported as More Games instead of an app name.
        GameHost.bridge().openAppUrlReceiver(new JSONObject("{\"category\":\"Menu\",\"url\":\"http://more.example/\",\"id\":\"\"}"));
        assertEquals(Uri.parse("http://more.example/"), openedUrl());
        assertTrue(gaHit("ea=Jelly Adventure to otherGame, ec=Interstitial").contains("tid=YOUR_CROSS_PROMO_TRACKING_ID"));
        gaHit("ea=From Jelly Adventure to More Games, ec=Menu");
    }

    @Test
    public void checksInstalledAppsAndExits() {
        // The game's own package is surely installed, so it is the positive case.
        assertTrue(GameHost.bridge().checkInstalledApp("it.seltator.jellyadventure"));
        assertFalse(GameHost.bridge().checkInstalledApp("com.studio.notInstalled"));
        GameHost.bridge().exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appButtonsStayHiddenUnderTheSplash() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // While the splash is up, button calls must neither add nor remove content views, and must
        // leave the splash in place.
        GameHost.bridge().updateButtonsPositions(new JSONObject());
        GameHost.bridge().showAppButtons(new JSONObject());
        GameHost.bridge().hideAppButtons(new JSONObject());
        GameHost.idle();
        assertEquals(views, content.getChildCount());
        assertTrue(RBActivityManager.getInstance().isSplashOnScreen());
    }

    @Test
    public void tracksEventsWithoutEmptyLabelAndWithLongValue() throws Exception {
        GameHost.bridge().trackEvent(new JSONObject("{\"category\":\"Level\",\"action\":\"won\",\"label\":\"w1\"}"));
        // The empty label is left out of the hit and 3.7 is sent as the long 3, so the expected
        // fragment has ev=3 and no el.
        GameHost.bridge().trackEvent(new JSONObject("{\"category\":\"Level\",\"action\":\"lost\",\"label\":\"\",\"value\":3.7}"));
        assertTrue(gaHit("ea=won, ec=Level, el=w1, sr").contains("tid=YOUR_TRACKING_ID"));
        gaHit("ea=lost, ec=Level, ev=3, sr");
    }

    @Test
    public void sharesTextOrTheScreenshot() throws Exception {
        JSONObject share = new JSONObject("{\"message\":\"I scored 900\",\"title\":\"Jelly\"}");
        GameHost.bridge().shareReceiver(share);
        GameHost.idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("I scored 900", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Jelly", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Once a screenshot file exists under files/exports, sharing switches to an image sent
        // through the file provider's content URI.
        new File(activity.getFilesDir(), "exports").mkdirs();
        new File(activity.getFilesDir(), "exports/screenshot.png").createNewFile();
        GameHost.bridge().shareReceiver(share);
        GameHost.idle();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://it.seltator.jellyadventure.fileprovider/exports/screenshot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void xorEncodesWithRepeatedKeyAndDecodesBack() {
        // A fixed encoding for a key shorter than the text, where the key repeats, then a round
        // trip that must return the input unchanged.
        assertEquals("AAAC\n", RBUtils.XOREncode("abc", "ab"));
        assertEquals("{\"coins\":1200}", RBUtils.XORDecode(RBUtils.XOREncode("{\"coins\":1200}", "jelly"), "jelly"));
        // HMAC of a fixed message and key, compared with its expected upper-case hex digest.
        assertEquals("DE7C9B85B8B78AA6BC8A7A36F70A90701C9DB4D9",
                RBUtils.hashHmac("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void safeWriteReplacesFileOrReportsFailure() throws Exception {
        File file = new File(activity.getFilesDir(), "save/progress.json");
        // The first write creates the missing save directory; the second replaces the content
        // rather than appending, as the read-back shows.
        assertTrue(RBUtils.safeWriteToFile(activity, "{\"level\":12}", file.getPath()));
        assertTrue(RBUtils.safeWriteToFile(activity, "{}", file.getPath()));
        assertEquals("{}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // A path under an existing regular file cannot be created, so the write reports false
        // instead of throwing.
        assertFalse(RBUtils.safeWriteToFile(activity, "{}", new File(file, "under_a_file").getPath()));
    }

    @Test
    public void formatsPackageNameFromThirdPart() {
        // Parts after the second are joined without dots, e.g. com.studio.puzzle.pro gives
        // puzzlepro, while a two-part id comes back unchanged.
        assertEquals("puzzlepro", RBUtils.formatPackageName("com.studio.puzzle.pro"));
        assertEquals("studio.puzzle", RBUtils.formatPackageName("studio.puzzle"));
    }
}
