/*
 * Posts a notification for a broadcast carrying a "message" extra and an optional "soundId"
 * resource id, under a fixed title, opening the package's launch activity when tapped. It follows
 * the same steps as AlarmReceiver but adds a choice between a custom and the default sound, an
 * expandable big-text layout, and id 0 in place of 1.
 */
package it.galsatia.redbitsdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        RBUtils.debugLog("LocalNotificationReceiver::onReceive");
        PendingIntent resultPendingIntent;
        try {
            // As in AlarmReceiver, request code 0 with FLAG_UPDATE_CURRENT reuses and updates a
            // single PendingIntent.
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
            RBUtils.debugLog("LocalNotificationReceiver::onReceive "+e.getMessage());
            e.printStackTrace();
            // Returning here skips the notification entirely when the launch activity class cannot
            // be loaded.
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true)
                .setContentTitle("Jelly Adventure")
                .setContentText(intent.getExtras().getString("message"))
                .setSmallIcon(R.drawable.icon_notification)
                .setColor(ContextCompat.getColor(context, R.color.notification_color_accent))
                .setContentIntent(resultPendingIntent);

        if( intent.getExtras().getInt("soundId") != 0 ) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + intent.getExtras().getInt("soundId")));
            // DEFAULT_SOUND is left out here so the defaults do not replace the custom sound set
            // above, while lights and vibration still follow the system.
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        // When expanded, BigTextStyle shows the whole message rather than the single line the
        // content text gets.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getExtras().getString("message")));


        NotificationManager notifmgr=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        // Fixed id 0 makes each new local notification replace the one before it.
        notifmgr.notify(0, builder.build());
    }
}
