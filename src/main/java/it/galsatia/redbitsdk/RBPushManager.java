/*
 * Keeps Firebase push state in SharedPreferences and topic subscriptions, and schedules local
 * notifications through AlarmManager. savePushTokenIfNeeded stores a token, subscribes once to the
 * "global" and locale topics, and replays the user's last opt-in choice.
 * registerForPushNotifications and deregisterForPushNotifications record that choice and toggle
 * membership of the "off" topic. scheduleLocalNotification and unscheduleLocalNotifications build
 * matching broadcast Intents for LocalNotificationReceiver, so a cancel finds the alarm set under
 * the same identifier.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RBPushManager {
    private Context context;

    public RBPushManager(Context context) {
        this.context = context;
    }

    public void savePushTokenIfNeeded(String deviceToken) {
        // Null or empty tokens are ignored: nothing is stored and no topic changes.
        if (deviceToken != null && !deviceToken.isEmpty()) {
            RBUtils.debugLog("FCM token: " + deviceToken);
            // Written to the Cocos2dxPrefsFile file, the same file RBRemoteConfig uses, rather
            // than to default preferences.
            SharedPreferences.Editor prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
            prefs.putString("rb_pushToken", deviceToken);
            prefs.commit();

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
            // The flag makes topic subscription a once-per-install step; the locale topic uses
            // Locale.toString, e.g. "en_US", as it was at that first registration.
            if (!defaultPrefs.getBoolean("rb_firebaseTopicRegistration", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("global");
                FirebaseMessaging.getInstance().subscribeToTopic(Locale.getDefault().toString());
                defaultPrefsEditor.putBoolean("rb_firebaseTopicRegistration", true);
                defaultPrefsEditor.commit();

            }
            // Acts only once a choice has been stored; with no key, neither method runs and the
            // "off" topic is left alone.
            if (defaultPrefs.contains("rb_registerForPushNotification")) {
                if (defaultPrefs.getBoolean("rb_registerForPushNotification", true)) {
                    registerForPushNotifications();
                } else {
                    deregisterForPushNotifications();
                }
            }

        }
    }

    public void registerForPushNotifications() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
        defaultPrefsEditor.putBoolean("rb_registerForPushNotification", true);
        defaultPrefsEditor.commit();

        // Opt-in and opt-out only change membership of the "off" topic; the token and the other
        // topics stay as they are.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("off");
    }

    public void deregisterForPushNotifications() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor defaultPrefsEditor = defaultPrefs.edit();
        defaultPrefsEditor.putBoolean("rb_registerForPushNotification", false);
        defaultPrefsEditor.commit();

        FirebaseMessaging.getInstance().subscribeToTopic("off");
    }

    /**
     * The identifier goes into the Intent's data URI, so each identifier gets its own
     * PendingIntent although the request code is always 0. FLAG_UPDATE_CURRENT replaces the extras
     * of an existing alarm with the same identifier.
     */
    public void scheduleLocalNotification(Activity activity, String str, Date date, String identifier, int soundId) {
        RBUtils.debugLog("RBPushManager::scheduleLocalNotification " + str + " " + date.toString() + " " + identifier);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
        notificationIntent.setAction(activity.getPackageName() + ".local_notification");
        notificationIntent.setData(Uri.parse(activity.getPackageName() + "://" + identifier));
        notificationIntent.putExtra("message", str);
        // A soundId of 0 adds no sound extra.
        if (soundId != 0) {
            notificationIntent.putExtra("soundId", soundId);
        }

        PendingIntent broadcast = PendingIntent.getBroadcast(activity, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // RTC_WAKEUP fires at the wall-clock time of date and wakes the device; a date in the past
        // fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
    }

    public void unscheduleLocalNotifications(Activity activity, String identifier) {
        RBUtils.debugLog("RBPushManager::unscheduleLocalNotifications " + identifier);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Must match the scheduling Intent in action, component and data for cancel to find the
        // alarm; extras take no part in that match, so they are left out.
        Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
        notificationIntent.setAction(activity.getPackageName() + ".local_notification");
        notificationIntent.setData(Uri.parse(activity.getPackageName() + "://" + identifier));

        PendingIntent broadcast = PendingIntent.getBroadcast(activity, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(broadcast);
    }
}
