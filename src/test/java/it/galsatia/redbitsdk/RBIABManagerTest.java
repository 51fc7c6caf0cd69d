/*
 * Checks in-app billing as the game uses it: listing products, buying, restoring, and delivering
 * purchases left unfinished. Purchases are recorded on GameHost.store before a buy, a restore or a
 * readiness signal. Each delivered purchase reaches the game as a "productPurchasedCallback"
 * message. Because the log keeps every message of a test, checks read the newest entry or count
 * entries, and a null lookup means that name was never sent at all.
 */
package it.galsatia.redbitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.seltator.jellyadventure.JellyAppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RBIABManagerTest {
    private static final String COINS = "it.seltator.jellyadventure.coins_small";
    private static final String NO_ADS = "it.seltator.jellyadventure.remove_ads";

    @Test
    public void retrieveProductsGivesTheCatalogueOrStatusFalseWithoutStore() throws Exception {
        GameHost.start();
        GameHost.bridge().retrieveProducts(new JSONObject("{\"callback\":\"productsCb\"}"));
        GameHost.idle();
        // The callback name comes from the request, so each case uses its own name to keep replies
        // apart.
        JSONObject message = GameHost.nativeMessage("productsCb");
        assertTrue(message.getBoolean("status"));
        assertEquals(3, message.getJSONArray("products").length());
        // price keeps the store's formatted text, while price_value and currency carry the number
        // and the code separately.
        JSONObject coins = message.getJSONArray("products").getJSONObject(0);
        assertEquals(COINS, coins.getString("id"));
        assertEquals("Small Coin Pack", coins.getString("title"));
        assertEquals("€0.99", coins.getString("price"));
        assertEquals(0.99, coins.getDouble("price_value"), 1e-9);
        assertEquals("EUR", coins.getString("currency"));

        // Without the store the billing binding fails, and the same request then answers status
        // false.
        GameHost.start(false);
        GameHost.bridge().retrieveProducts(new JSONObject("{\"callback\":\"noStoreCb\"}"));
        GameHost.idle();
        assertFalse(GameHost.nativeMessage("noStoreCb").getBoolean("status"));
    }

    @Test
    public void buyProductReportsEachOutcome() throws Exception {
        JellyAppActivity activity = GameHost.start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so the same object can be put back after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the buy answers false on its own callback.
        buy(COINS, "offlineCb");
        assertFalse(GameHost.nativeMessage("offlineCb").getBoolean("status"));
        shadowOf(cm).setActiveNetworkInfo(network);

        buy("it.seltator.jellyadventure.coins_huge", "unknownCb");
        // An id outside the catalogue is refused with an error text.
        assertEquals("Product not available", GameHost.nativeMessage("unknownCb").getString("error"));

        buy(COINS, "buyCb");
        // Without a recorded paid purchase, answering the store screen ends in a failed
        // transaction and delivers nothing.
        StoreScreen.answerStoreScreen(activity, GameHost.store);
        GameHost.idle();
        assertFalse(GameHost.nativeMessage("failedTransactionCallback").getBoolean("status"));
        // Null here means no purchase has been delivered anywhere in the test so far.
        assertNull(GameHost.nativeMessage("productPurchasedCallback"));

        GameHost.store.recordPaidPurchase(COINS);
        buy(COINS, "buyCb");
        StoreScreen.answerStoreScreen(activity, GameHost.store);
        GameHost.idle();
        JSONObject purchase = GameHost.nativeMessage("productPurchasedCallback");
        assertEquals(COINS, purchase.getString("product_id"));
        // Transaction ids number the recorded purchases in order: the first is GPA.0000-1 and, as
        // the last test shows, the next is GPA.0000-2.
        assertEquals("GPA.0000-1", purchase.getString("transaction_id"));
        // The timestamp holds digits only.
        assertTrue(purchase.getString("timestamp").matches("\\d+"));

        GameHost.store.recordPaidPurchase(NO_ADS);
        buy(NO_ADS, "buyCb");
        StoreScreen.answerStoreScreen(activity, GameHost.store);
        GameHost.idle();
        assertEquals(NO_ADS, GameHost.nativeMessage("productPurchasedCallback").getString("product_id"));

        // With the billing service unavailable, the buy is deferred and the game is told the
        // transaction will resume.
        GameHost.store.setServiceUnavailable(true);
        buy(COINS, "buyCb");
        assertFalse(GameHost.nativeMessage("transactionWillResumeCallback").getBoolean("status"));
        // Null means the buy callback got no message in any of the buys above; results travel
        // through the purchase and failure callbacks instead.
        assertNull(GameHost.nativeMessage("buyCb"));
    }

    @Test
    public void restoreDeliversOwnedNonConsumablesAgainAfterFinish() throws Exception {
        GameHost.start();
        GameHost.store.recordPaidPurchase(COINS);
        GameHost.store.recordPaidPurchase(NO_ADS);
        GameHost.bridge().restoreProducts(new JSONObject("{\"callback\":\"restoreCb\"}"));
        GameHost.idle();
        assertTrue(GameHost.nativeMessage("restoreCb").getBoolean("status"));
        // Restore delivers only the remove-ads product; the coin pack recorded alongside it is not
        // delivered.
        assertEquals(NO_ADS, GameHost.nativeMessage("productPurchasedCallback").getString("product_id"));
        assertEquals(1, purchasesDelivered());

        // Finishing the restored transaction does not stop a later restore from delivering it
        // again, so the count rises to 2.
        finish(GameHost.nativeMessage("productPurchasedCallback").getString("transaction_id"));
        GameHost.bridge().restoreProducts(new JSONObject("{\"callback\":\"restoreCb\"}"));
        GameHost.idle();
        assertEquals(2, purchasesDelivered());
    }

    @Test
    public void unfinishedPurchaseIsDeliveredOnIAPReadyAndBackOnlineButNotOnceFinished() throws Exception {
        JellyAppActivity activity = GameHost.start();
        GameHost.store.recordPaidPurchase(COINS);
        // The readiness signal delivers a paid purchase that was never finished.
        GameHost.bridge().IAPReady(new JSONObject());
        GameHost.idle();
        assertEquals("GPA.0000-1", GameHost.nativeMessage("productPurchasedCallback").getString("transaction_id"));
        finish("GPA.0000-1");

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast sent while offline delivers nothing, and the second purchase is recorded
        // only after it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameHost.idle();
        GameHost.store.recordPaidPurchase(COINS);
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameHost.idle();
        // Back online, the broadcast delivers the new unfinished purchase; a total of 2 shows that
        // the finished first one was not sent again.
        assertEquals("GPA.0000-2", GameHost.nativeMessage("productPurchasedCallback").getString("transaction_id"));
        assertEquals(2, purchasesDelivered());
    }

    private static void buy(String productId, String callback) throws Exception {
        JSONObject params = new JSONObject().put("product_id", productId).put("callback", callback);
        // buyProduct runs on a separate thread, as the game sends it, and whatever it posts to the
        // main thread runs before this returns.
        GameHost.onGameThread(() -> GameHost.bridge().buyProduct(params));
    }

    private static void finish(String transactionId) throws Exception {
        GameHost.bridge().finishTransaction(new JSONObject().put("transaction_id", transactionId));
        GameHost.idle();
    }

    private static int purchasesDelivered() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
            // Counts every purchase delivered since the test began, across all starts.
            count += item.msg.startsWith("productPurchasedCallback ") ? 1 : 0;
        }
        return count;
    }
}
