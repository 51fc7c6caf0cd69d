/*
 * Plays the user's side of a purchase in tests. It takes the buy intent the activity last launched
 * for a result, has the store service fill in the screen's answer, and hands that answer to the
 * activity under the same request code.
 */
package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.json.JSONException;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the store screen that a buy intent opens (Robolectric runs no activity of it): the
 * activity gets the result the store stand-in gives for its last buy intent.
 */
public class StoreScreen {
    public static void answerStoreScreen(Activity activity, StoreBillingService store) throws JSONException {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Under Robolectric the intent sender is a RoboIntentSender. Its pending intent keeps the
        // intent built in getBuyIntent, and that intent carries the sku extra that answerBuyScreen
        // matches.
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Intent result = new Intent();
        int resultCode = store.answerBuyScreen(screen, result);
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, result);
    }
}
