package it.seltator.jellyadventure;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;

import it.galsatia.redbitsdk.GameHost;
import it.galsatia.redbitsdk.RBFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app under Robolectric as Android does and plays the host from standard input.
 * Lines: "<bridge method> <JSON object>" (the game's NDK-helper message), "<bridge method> [args]" (a JNI call
 * with typed arguments), or a host event: alarms, push <JSON data> [body], token <token>, press <button>,
 * prefs <file|default>, rotate <portrait|landscape>, store, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostSession {
    private static final Set<String> SHOWN_TAGS = new HashSet<String>(java.util.Arrays.asList(
            "Kochava", "FirebaseMessaging", "FirebaseCrash", "UnityAds", "GameHelper", "Fabric", "AdMob", "Store", "StudioServer"));
    private JellyAppActivity activity;
    private int logsSeen;
    private AlertDialog dialogSeen;
    private final Set<Integer> notificationsSeen = new HashSet<Integer>();
    private int alarmsSeen;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(GameHostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        activity = GameHost.start();
        System.out.println("started " + activity.getComponentName().getClassName());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                handle(line);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            report();
        }
    }

    private void handle(String line) throws Exception {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        if (command.equals("alarms")) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm;
            while ((alarm = alarms.getNextScheduledAlarm()) != null) {
                alarm.operation.send();
            }
            alarmsSeen = 0;
        } else if (command.equals("push")) {
            int end = rest.indexOf('}') + 1;
            Map<String, String> data = new HashMap<String, String>();
            JSONObject json = new JSONObject(rest.substring(0, end));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.getString(key));
            }
            String body = rest.substring(end).trim();
            Robolectric.buildService(RBFirebaseMessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage("push-sender", data, body.isEmpty() ? null : body));
        } else if (command.equals("token")) {
            Robolectric.buildService(RBFirebaseMessagingService.class).create().get().onNewToken(rest);
        } else if (command.equals("press")) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog == null ? null : dialog.getButton(which);
                if (button != null && button.getVisibility() == Button.VISIBLE && button.getText().toString().equalsIgnoreCase(rest)) {
                    button.performClick();
                    return;
                }
            }
            System.out.println("no button " + rest + " on screen");
        } else if (command.equals("prefs")) {
            Map<String, ?> all = rest.equals("default") ? PreferenceManager.getDefaultSharedPreferences(activity).getAll()
                    : activity.getSharedPreferences(rest, 0).getAll();
            System.out.println("prefs " + rest + ": " + new JSONObject(all));
        } else if (command.equals("rotate")) {
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            config.orientation = rest.equals("landscape") ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            activity.onConfigurationChanged(config);
        } else if (rest.startsWith("{")) {
            GameHost.bridge().getClass().getMethod(command, JSONObject.class).invoke(GameHost.bridge(), new JSONObject(rest));
        } else {
            JSONArray args = rest.isEmpty() ? new JSONArray() : new JSONArray(rest);
            Object value = callJni(command, args);
            System.out.println("returned " + value);
        }
    }

    private Object callJni(String name, JSONArray args) throws Exception {
        for (Method method : GameHost.bridge().getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                if (type == int.class) {
                    values[i] = args.getInt(i);
                } else if (type == long.class) {
                    values[i] = args.getLong(i);
                } else if (type == float.class) {
                    values[i] = (float) args.getDouble(i);
                } else if (type == double.class) {
                    values[i] = args.getDouble(i);
                } else if (type == boolean.class) {
                    values[i] = args.getBoolean(i);
                } else if (type == byte[].class) {
                    values[i] = args.isNull(i) ? null : args.getString(i).getBytes(StandardCharsets.UTF_8);
                } else {
                    values[i] = args.isNull(i) ? null : args.getString(i);
                }
            }
            return method.invoke(GameHost.bridge(), values);
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /**
     * Prints what a person or the game would see since the last report.
     */
    private void report() throws InterruptedException {
        // Background tasks, worker threads and posted work settle within a short while.
        for (int i = 0; i < 8; i++) {
            GameHost.idle();
            Thread.sleep(50);
        }
        GameHost.idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals("AndroidNDKHelper")) {
                System.out.println("native <- " + item.msg);
            } else if (item.tag.equals("GAv4") && item.msg.contains("Would have sent hit")) {
                System.out.println("GA " + item.msg);
            } else if (SHOWN_TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == Button.VISIBLE) {
                    buttons.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage() + " |" + buttons);
        }
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started.toUri(0));
        }
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started.toUri(0));
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (notificationsSeen.add(System.identityHashCode(notification))) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (; alarmsSeen < alarms.size(); alarmsSeen++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(alarmsSeen);
            System.out.println("alarm at " + new java.util.Date(alarm.triggerAtTime) + ": " + shadowOf(alarm.operation).getSavedIntent().toUri(0));
        }
        if (activity.isFinishing()) {
            System.out.println("activity finishing");
        }
    }
}
