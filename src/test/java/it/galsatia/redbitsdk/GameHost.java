package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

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
    private static final Class<?>[] SINGLETONS = {RedBitFWProxy.class, RBActivityManager.class, RBUnityAdsManager.class,
            RBRemoteConfig.class, RBCustomAlertView.class, RBAdMobManager.class, RBIABManager.class, ConnectionManager.class};

    public static JellyAppActivity start() {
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
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        JellyAppActivity activity = Robolectric.buildActivity(JellyAppActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    /**
     * AsyncTasks run one after another on real threads: waits for those queued so far, then delivers their results.
     */
    public static void finishTasks() {
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        try {
            done.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AndroidNDKHelper");
        for (int i = logs.size() - 1; i >= 0; i--) {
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
