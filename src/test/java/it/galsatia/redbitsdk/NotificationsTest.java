/*
 * Checks local notifications: the three reminders scheduled at launch, and the ones the game
 * schedules and cancels by tag. Alarms are found in the shadow alarm manager by the receiver class
 * in their pending intent and are fired by hand. The notification each alarm posts is then read
 * from the shadow notification manager by id, after the main looper settles. Each test gets a
 * fresh launch from start().
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;

import it.seltator.jellyadventure.JellyAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private JellyAppActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Every scheduled alarm must carry an explicit component, since getComponent() is
            // dereferenced for each one.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private Notification fire(ScheduledAlarm alarm, int id) {
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // The receiver's posted work runs here; getNotification returns null when nothing was
        // posted under that id.
        GameHost.idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static void schedule(String text, String tag, String sound) throws Exception {
        // Text goes over as UTF-8 bytes and null stays null; the time is in seconds, so 2000000000
        // becomes a trigger time of 2000000000000 ms.
        GameHost.bridge().scheduleLocalNotification(text == null ? null : text.getBytes("UTF-8"), 2000000000, tag, sound);
    }

    @Test
    public void remindsAfterOneTwoAndThreeWeeks() {
        List<ScheduledAlarm> reminders = alarmsFor(AlarmReceiver.class);
        assertEquals(3, reminders.size());
        for (int week = 1; week <= 3; week++) {
            // Week n is n times 604,800,000 ms after now; week 2, for example, is 1,209,600,000 ms
            // later, and the one-minute tolerance covers the time since launch.
            assertEquals(System.currentTimeMillis() + week * 7 * 24 * 3600000L, reminders.get(week - 1).triggerAtTime, 60000);
        }
        // The reminder posts under id 1, while the notifications the game schedules below post
        // under id 0.
        Notification notification = fire(reminders.get(0), 1);
        assertEquals("Jelly Adventure", shadowOf(notification).getContentTitle());
        assertEquals("Come back playing Jelly Adventure!", shadowOf(notification).getContentText());
    }

    @Test
    public void firesLocalNotificationWithItsSound() throws Exception {
        // The heart character checks that non-ASCII text survives the byte round trip.
        schedule("Lives are full \u2764", "lives", "jelly_pop.wav");
        ScheduledAlarm alarm = alarmsFor(LocalNotificationReceiver.class).get(0);
        assertEquals(2000000000000L, alarm.triggerAtTime);
        Notification notification = fire(alarm, 0);
        assertEquals("Lives are full \u2764", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The name jelly_pop.wav is matched to the raw resource jelly_pop, and DEFAULT_SOUND is
        // removed from the defaults when that custom sound is set.
        assertEquals(Uri.parse("android.resource://it.seltator.jellyadventure/" + R.raw.jelly_pop), notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void missingSoundKeepsDefaultsAndNullTextSchedulesNothing() throws Exception {
        // Null text schedules no alarm at all.
        schedule(null, "none", "");
        assertEquals(0, alarmsFor(LocalNotificationReceiver.class).size());
        schedule("Come back", "lives", "ding.mp3");
        Notification notification = fire(alarmsFor(LocalNotificationReceiver.class).get(0), 0);
        // With ding.mp3, the notification keeps every default and gets no custom sound.
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);
        assertNull(notification.sound);
    }

    @Test
    public void unschedulesByTag() throws Exception {
        // A null sound is accepted when scheduling.
        schedule("a", "lives", null);
        schedule("b", "gift", null);
        GameHost.bridge().unscheduleLocalNotifications("lives");
        List<ScheduledAlarm> left = alarmsFor(LocalNotificationReceiver.class);
        assertEquals(1, left.size());
        // The tag travels as the intent's data URI, with the package name as scheme and the tag as
        // host; that is how the "lives" alarm is told apart and cancelled.
        assertEquals(Uri.parse("it.seltator.jellyadventure://gift"), shadowOf(left.get(0).operation).getSavedIntent().getData());
    }
}
