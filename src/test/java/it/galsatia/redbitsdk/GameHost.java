/*
 * Boots the app under Robolectric for each test and reads back what it sent to the native game.
 * start() clears the app's static singleton instances and wires the store billing binding, either
 * present or refused. It then builds the activity through its whole launch and waits for the
 * AsyncTasks that launch queued. Work that crosses threads is settled by finishTasks(),
 * onGameThread() and idle(), which all end by draining the main looper. Replies to the game are
 * read from the log tag "AndroidNDKHelper", where each entry is a message name, a space and a JSON
 * body.
 */
package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;

import it.galsatia.redbitsdk.admob.RBAdMobManager;
import it.galsatia.studioserver.StudioServer;
import it.seltator.jellyadventure.ConnectionManager;
import it.seltator.jellyadventure.JellyAppActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android and the native game for tests: starts the app as Android does and reads what the game got.
 */
public class GameHost {
    /**
     * Only a static field whose declared type is the class itself gets cleared; static fields of
     * any other type in these classes keep their values across starts.
     */
    private static final Class<?>[] SINGLETONS = {RedBitFWProxy.class, RBActivityManager.class, RBUnityAdsManager.class,
            RBRemoteConfig.class, RBCustomAlertView.class, RBAdMobManager.class, RBIABManager.class, ConnectionManager.class,
            LocalBroadcastManager.class};
    /**
     * Replaced on every start, so tests must read it after the start it belongs to before
     * recording purchases on it or making it unavailable.
     */
    public static StoreBillingService store;

    public static JellyAppActivity start() {
        return start(true);
    }

    /**
     * storeThere false: the store app is missing, so binding its billing service fails (this stays so in the test).
     */
    public static JellyAppActivity start(boolean storeThere) {
        StudioServer.start();
        // The app's singletons live as long as the class loader; each start gets fresh ones.
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Dry run keeps analytics from sending hits while tests run.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        store = new StoreBillingService(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (storeThere) {
            // The shadow answers bindService for this exact intent with the store's binder, so
            // billing connects without any store app installed.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
        } else {
            // An unbindable action makes bindService fail for this intent, which is how the app
            // sees a missing store.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(bind.getAction());
        }
        // setup() takes the activity through create, start and resume and makes it visible, so
        // everything the app does at launch has already been queued or run.
        JellyAppActivity activity = Robolectric.buildActivity(JellyAppActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    /**
     * AsyncTasks run one after another on real threads: waits for those queued so far, then delivers their results.
     */
    public static void finishTasks() {
        // The serial executor runs tasks one at a time in queue order, so once this empty marker
        // completes, every task queued before it has finished too; tasks queued later, such as
        // ones started while idling, need another call.
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        try {
            // A timeout or failed task turns into an IllegalStateException after 10 seconds.
            done.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Task results such as onPostExecute are posted to the main looper and only run here.
        idle();
    }

    /**
     * Runs a message as the game sends it, on the game's own thread, then delivers what it posted to the main thread.
     */
    public static void onGameThread(Runnable message) throws Exception {
        FutureTask<Void> task = new FutureTask<Void>(message, null);
        new Thread(task).start();
        // An exception thrown by the message surfaces here as an ExecutionException and fails the
        // test; waiting first makes sure its posts are queued before idle() runs them.
        task.get(10, TimeUnit.SECONDS);
        idle();
    }

    public static RedBitFWProxy bridge() {
        return (RedBitFWProxy) RedBitFWProxy.getJniInstance();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last message the game got under this name, or null.
     */
    public static JSONObject nativeMessage(String name) {
        // start() does not clear the log, so entries from earlier launches in the same test
        // remain; scanning from the newest returns the latest reply.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AndroidNDKHelper");
        for (int i = logs.size() - 1; i >= 0; i--) {
            // The trailing space keeps name cb from matching an entry for cb2; for the entry cb
            // {"status":false}, the substring after "cb " parses to {"status":false}.
            if (logs.get(i).msg.startsWith(name + " ")) {
                try {
                    return new JSONObject(logs.get(i).msg.substring(name.length() + 1));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
