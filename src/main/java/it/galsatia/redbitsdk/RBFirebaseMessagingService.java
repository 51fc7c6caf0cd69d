/*
 * Receives Firebase Cloud Messaging callbacks; incoming messages are only logged, and each new
 * registration token goes to a fresh RBPushManager for storage and topic setup.
 */
package it.galsatia.redbitsdk;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RBFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RBUtils.debugLog("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            RBUtils.debugLog("Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            RBUtils.debugLog("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        // Called when a token is issued or rotated; the service itself serves as the Context for
        // preferences.
        new RBPushManager(this).savePushTokenIfNeeded(token);
    }

    private void sendNotification(String messageBody) {

    }
}
