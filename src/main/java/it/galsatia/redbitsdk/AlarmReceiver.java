/*
 * Turns a broadcast into a status-bar notification whose title and text come from the intent's
 * "notification_title" and "notification_text" extras, and whose tap opens the package's launch
 * activity. That activity's class is resolved by name each time a broadcast arrives. If the class
 * cannot be loaded, no notification is posted.
 */
package it.galsatia.redbitsdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        RBUtils.debugLog("AlarmReceiver::onReceive");
        PendingIntent resultPendingIntent;
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
            // PendingIntent rather than create a new one.
            resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            0,
                            new Intent(context, Class.forName(context.getPackageManager()
                                    .getLaunchIntentForPackage(context.getPackageName())
                                    .getComponent()
                                    .getClassName())),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        } catch (ClassNotFoundException e) {
            RBUtils.debugLog("AlarmReceiver::onReceive "+e.getMessage());
            e.printStackTrace();
            // Without a target activity there is no content intent, so the method returns before
            // building anything.
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true)
                .setContentTitle(intent.getExtras().getString("notification_title"))
                .setContentText(intent.getExtras().getString("notification_text"))
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color_accent))
                .setDefaults( NotificationCompat.DEFAULT_ALL )
                .setWhen(System.currentTimeMillis())
                .setContentIntent(resultPendingIntent);


        NotificationManager notifmgr=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        // Fixed id 1 makes each alarm replace the previous alarm notification;
        // LocalNotificationReceiver posts under id 0, so the two kinds never overwrite each other.
        notifmgr.notify(1, builder.build());
    }
}
