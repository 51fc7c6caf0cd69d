/*
 * Wraps one store JSON entry and reads its fields with opt getters, so a missing field gives an
 * empty string or 0 instead of an exception; only the constructor throws, on malformed JSON.
 */
package it.galsatia.redbitsdk.iabhelperutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
    private JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public double getPriceValue() {
        // The store gives prices in micros, so 1990000 becomes 1.99.
        return json.optLong("price_amount_micros") / 1e6;
    }

    public String getCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
