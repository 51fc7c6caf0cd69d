// Stands for the store's billing service (the store app's side of IInAppBillingService) with a
// small catalogue. It answers unpaid: only a test's own recordPaidPurchase makes a purchase paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "Store";
    private static final String[][] CATALOGUE = {
            {"it.seltator.jellyadventure.coins_small", "Small Coin Pack", "€0.99", "990000"},
            {"it.seltator.jellyadventure.coins_big", "Big Coin Pack", "€4.99", "4990000"},
            {"it.seltator.jellyadventure.remove_ads", "Remove Ads", "€1.99", "1990000"}};
    // purchase token -> purchase data, held until consumed
    private final Map<String, String> purchases = new LinkedHashMap<String, String>();
    private int responseCode = 0;
    private int orders = 0;
    private final Context storeContext;

    public StoreBillingService(Context storeContext) {
        this.storeContext = storeContext;
    }

    /** A test's own call: the user paid for sku; the purchase is held until consumed. */
    public void recordPaidPurchase(String sku) {
        int n = ++orders;
        purchases.put("token-" + n, "{\"orderId\":\"GPA.0000-" + n + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-" + n + "\"}");
    }

    /** A test's own call: the store answers 2 (service unavailable) while set. */
    public void setServiceUnavailable(boolean unavailable) {
        responseCode = unavailable ? 2 : 0;
    }

    /** The store screen behind a buy intent: the held purchase of its sku, or "user canceled". */
    public int answerBuyScreen(Intent screen, Intent result) throws JSONException {
        for (String purchase : purchases.values()) {
            if (new JSONObject(purchase).getString("productId").equals(screen.getStringExtra("sku"))) {
                // No INAPP_DATA_SIGNATURE is added, unlike the Play store's purchase result.
                result.putExtra("RESPONSE_CODE", 0);
                result.putExtra("INAPP_PURCHASE_DATA", purchase);
                Log.i(TAG, "purchase screen: paid " + purchase);
                return Activity.RESULT_OK;
            }
        }
        result.putExtra("RESPONSE_CODE", 1);
        Log.i(TAG, "purchase screen: user canceled, nothing bought");
        return Activity.RESULT_CANCELED;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return responseCode;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String[] item : CATALOGUE) {
            if (skusBundle.getStringArrayList("ITEM_ID_LIST").contains(item[0])) {
                details.add("{\"productId\":\"" + item[0] + "\",\"type\":\"inapp\",\"title\":\"" + item[1] + "\",\"price\":\""
                        + item[2] + "\",\"price_amount_micros\":" + item[3] + ",\"price_currency_code\":\"EUR\"}");
            }
        }
        Bundle answer = answer();
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle answer = answer();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(storeContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = answer();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (responseCode != 0) {
            return responseCode;
        }
        Log.i(TAG, "consume " + purchaseToken);
        return purchases.remove(purchaseToken) != null ? 0 : 8;
    }

    private Bundle answer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
