// Stand-in for Kochava's standard event parameters (the attribution SDK is not served): the fields set, in order,
// as the JSON the tracker sends.
package com.kochava.android.tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParameters {
    final EventType type;
    final JSONObject fields = new JSONObject();

    public EventParameters(EventType type) {
        this.type = type;
    }

    private void put(String name, Object value) {
        try {
            fields.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void userId(String value) { put("user_id", value); }
    public void level(String value) { put("level", value); }
    public void score(String value) { put("score", value); }
    public void ratingValue(float value) { put("rating_value", (double) value); }
    public void duration(float value) { put("duration", (double) value); }
    public void description(String value) { put("description", value); }
    public void success(String value) { put("success", value); }
    public void contentType(String value) { put("content_type", value); }
    public void contentId(String value) { put("content_id", value); }
    public void orderId(String value) { put("order_id", value); }
    public void referralFrom(String value) { put("referral_from", value); }
    public void quantity(float value) { put("quantity", (double) value); }
    public void maxRatingValue(float value) { put("max_rating_value", (double) value); }
    public void currency(String value) { put("currency", value); }
    public void price(float value) { put("price", (double) value); }
}
