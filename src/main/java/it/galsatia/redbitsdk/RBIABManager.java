/*
 * Singleton that binds to the store's billing service when it is built. Until the bind has an
 * outcome, public calls queue themselves in pending and rerun from onServiceConnected; after that,
 * service is either the store (billing supported) or null. A purchase goes buyProduct, then the
 * store screen, then handleActivityResult, then deliver. checkTransactions and restoreProducts
 * redeliver what getPurchases reports. deliver keeps consumable tokens so finishTransaction can
 * consume them once the game has granted the item. The context must be the game activity, because
 * buyProduct casts it to start the store screen.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;

import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchases through the store's billing service (in-app billing v3). Outcomes go out as the
 * local broadcasts productPurchased, failedTransaction and willResumeTransaction.
 */
public class RBIABManager {
    /**
     * Passed on every service call, and checked for support once connected.
     */
    private static final int API_VERSION = 3;
    /**
     * Request code that tags the store screen's result; handleActivityResult ignores every other
     * code.
     */
    private static final int REQUEST_BUY = 10002;
    /**
     * Store response codes. Code 1 is also used locally when a result carries no data, code 2 is
     * the only one sendFailure maps to willResumeTransaction, and code 6 stands for local
     * failures.
     */
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_SERVICE_UNAVAILABLE = 2;
    private static final int RESPONSE_ERROR = 6;

    /**
     * Called once for each retrieveProducts, with status false and null products when the store is
     * missing or the query fails.
     */
    public interface OnProductsRetrievedListener {
        void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products);
    }

    private Context context;
    // null when the store is not there (or billing is not supported)
    private IInAppBillingService service;
    // true once the bind has an outcome; calls made before wait in pending
    private boolean settled;
    /**
     * Calls made before the bind had an outcome; onServiceConnected drains them once.
     */
    private ArrayList<Runnable> pending = new ArrayList<Runnable>();
    // order id -> purchase token of the delivered consumables, consumed by finishTransaction
    private HashMap<String, String> tokens = new HashMap<String, String>();

    private static RBIABManager mInstance = null;

    private RBIABManager(Context context) {
        this.context = context;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If bindService returns false no callback will come, so settled starts true and service
        // stays null; otherwise settled waits for onServiceConnected.
        settled = !context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the context given on the first call is kept, for the life of the process; later
     * arguments are ignored.
     */
    public static RBIABManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RBIABManager.class) {
                if (mInstance == null) {
                    mInstance = new RBIABManager(context);
                }
            }
        }
        return mInstance;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
            try {
                // Only response 0 (billing supported) keeps the store; otherwise service stays
                // null and every call takes its store-missing branch.
                if (store.isBillingSupported(API_VERSION, context.getPackageName(), "inapp") == 0) {
                    service = store;
                }
            } catch (RemoteException e) {
                RBUtils.debugLog("RBIABManager::onServiceConnected " + e.getMessage());
            }
            ArrayList<Runnable> calls;
            // The queue is copied and cleared under the lock and the calls run outside it, so each
            // rerun call sees settled true and does not queue itself again.
            synchronized (RBIABManager.this) {
                settled = true;
                calls = new ArrayList<Runnable>(pending);
                pending.clear();
            }
            for (Runnable call : calls) {
                call.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** True when the bind has an outcome; otherwise call runs again once it has one. */
    private synchronized boolean settled(Runnable call) {
        // Queueing and reading the flag under the same lock as onServiceConnected means a call
        // either joins the queue before it is drained or sees settled true.
        if (!settled) {
            pending.add(call);
        }
        return settled;
    }

    /** Delivers the purchases the store holds that were not finished yet (consumables). */
    public void checkTransactions() {
        deliverOwned(RBAppConstants.kIABCItemsIDs);
    }

    /** Delivers the owned non-consumables. */
    public void restoreProducts() {
        deliverOwned(RBAppConstants.kIABNCItemsIDs);
    }

    public void retrieveProducts(final OnProductsRetrievedListener listener) {
        // When queued, the Runnable calls this method again with the same listener, so the
        // listener is answered after the bind has an outcome.
        if (!settled(new Runnable() {
            @Override
            public void run() {
                retrieveProducts(listener);
            }
        })) {
            return;
        }
        if (service == null) {
            listener.onProductsRetrieved(false, null);
            return;
        }
        ArrayList<SkuDetails> products = new ArrayList<SkuDetails>();
        // Consumables and non-consumables go in one query.
        ArrayList<String> ids = new ArrayList<String>(Arrays.asList(RBAppConstants.kIABCItemsIDs));
        ids.addAll(Arrays.asList(RBAppConstants.kIABNCItemsIDs));
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        try {
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), "inapp", query);
            // A non-zero code, or a remote or JSON error below, turns products into null, which
            // the listener receives as status false.
            if (details.getInt("RESPONSE_CODE") != 0) {
                products = null;
            } else {
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    products.add(new SkuDetails(json));
                }
            }
        } catch (RemoteException | JSONException e) {
            RBUtils.debugLog("RBIABManager::retrieveProducts " + e.getMessage());
            products = null;
        }
        listener.onProductsRetrieved(products != null, products);
    }

    public void buyProduct(final String productId) {
        if (!settled(new Runnable() {
            @Override
            public void run() {
                buyProduct(productId);
            }
        })) {
            return;
        }
        if (service == null) {
            // With no store the game gets failedTransaction, because RESPONSE_ERROR is not the
            // service-unavailable code.
            sendFailure(RESPONSE_ERROR);
            return;
        }
        try {
            // The last argument is the developer payload, left empty; deliver never reads a
            // payload back.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), productId, "inapp", "");
            int response = buy.getInt("RESPONSE_CODE");
            // The store's code is passed on unchanged, so code 2 becomes willResumeTransaction and
            // any other code becomes failedTransaction.
            if (response != 0) {
                sendFailure(response);
                return;
            }
            // The screen's result comes back through the activity's onActivityResult, which passes
            // it to handleActivityResult.
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            ((Activity) context).startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            RBUtils.debugLog("RBIABManager::buyProduct " + e.getMessage());
            sendFailure(RESPONSE_ERROR);
        }
    }

    /** The result of the store screen started by buyProduct; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BUY) {
            return false;
        }
        // With no data the result counts as a user cancel (1) and becomes failedTransaction. If
        // the RESPONSE_CODE extra is missing it reads as 0, and then resultCode alone decides.
        int response = data == null ? RESPONSE_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", 0);
        try {
            // Both the activity result and the store code must succeed; for example,
            // RESULT_CANCELED with code 0 is still a failure.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                deliver(new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")));
            } else {
                sendFailure(response);
            }
        } catch (JSONException e) {
            RBUtils.debugLog("RBIABManager::handleActivityResult " + e.getMessage());
            sendFailure(RESPONSE_ERROR);
        }
        // True for every REQUEST_BUY result, whether or not it succeeded.
        return true;
    }

    /** Consumes a delivered consumable so it is not delivered again; non-consumables stay owned. */
    public void finishTransaction(String transactionId) {
        // The token is removed first, so a repeated call with the same id, or an id of a
        // non-consumable, returns without a store call.
        String token = tokens.remove(transactionId);
        if (token == null) {
            return;
        }
        try {
            service.consumePurchase(API_VERSION, context.getPackageName(), token);
        } catch (RemoteException e) {
            RBUtils.debugLog("RBIABManager::finishTransaction " + e.getMessage());
        }
    }

    private void deliverOwned(final String[] productIds) {
        // Uses the same queueing as the public calls; with no store it returns, and the game gets
        // no broadcast.
        if (!settled(new Runnable() {
            @Override
            public void run() {
                deliverOwned(productIds);
            }
        }) || service == null) {
            return;
        }
        try {
            // A null continuation token requests the first page of owned items.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
            if (owned.getInt("RESPONSE_CODE") != 0) {
                return;
            }
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                JSONObject purchase = new JSONObject(data);
                // Every owned in-app item comes back, so each one is filtered against the
                // requested ids.
                if (Arrays.asList(productIds).contains(purchase.getString("productId"))) {
                    deliver(purchase);
                }
            }
        } catch (RemoteException | JSONException e) {
            // A JSON error in one entry ends the loop, so the entries after it wait for the next
            // call.
            RBUtils.debugLog("RBIABManager::deliverOwned " + e.getMessage());
        }
    }

    private void deliver(JSONObject purchase) throws JSONException {
        String productId = purchase.getString("productId");
        String orderId = purchase.getString("orderId");
        // Only consumables keep a token, keyed by order id, for finishTransaction; delivering the
        // same purchase again overwrites the entry.
        if (Arrays.asList(RBAppConstants.kIABCItemsIDs).contains(productId)) {
            tokens.put(orderId, purchase.getString("purchaseToken"));
        }
        // The game receives the product id, the order id as transaction_id, and the purchase time
        // in milliseconds as a decimal string, e.g. 1500000000000 becomes "1500000000000".
        Intent intent = new Intent("productPurchased");
        intent.putExtra("product_id", productId);
        intent.putExtra("transaction_id", orderId);
        intent.putExtra("timestamp", String.valueOf(purchase.getLong("purchaseTime")));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendFailure(int response) {
        // Only response 2 is reported as resumable; every other code, user cancel included, gives
        // failedTransaction.
        String action = response == RESPONSE_SERVICE_UNAVAILABLE ? "willResumeTransaction" : "failedTransaction";
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
