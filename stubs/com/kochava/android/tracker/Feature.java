// Stand-in for Kochava's tracker (the attribution SDK and its server are not served). Events and identity links
// are logged as the tracker would send them. The attribution answer comes on the main looper after start; with
// no attribution server here every install is organic, which the service reports as "false".
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    public static final String TAG = "Kochava";

    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    private static Handler attributionHandler;
    private static String attributionData;

    public Feature(Context context, HashMap<String, Object> datamap) {
        Log.i(TAG, "tracker started for " + datamap.get(INPUTITEMS.KOCHAVA_APP_ID));
        if (Boolean.TRUE.equals(datamap.get("request_attribution"))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Attribution is always "false" here. A handler set after this runs never gets
                    // the message, but getAttributionData still gives the value.
                    attributionData = "false";
                    if (attributionHandler != null) {
                        Message msg = attributionHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putString("attribution_data", attributionData);
                        msg.setData(data);
                        attributionHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public static void setAttributionHandler(Handler handler) {
        attributionHandler = handler;
    }

    public static String getAttributionData() {
        return attributionData;
    }

    /**
     * The debug switches are ignored.
     */
    public static void setErrorDebug(boolean enabled) {
    }

    public static void enableDebug(boolean enabled) {
    }

    public void event(String eventTitle, String eventValue) {
        Log.i(TAG, "event " + eventTitle + " " + eventValue);
    }

    public void eventStandard(EventParameters parameters) {
        Log.i(TAG, "eventStandard " + parameters.type + " " + parameters.fields);
    }

    public void linkIdentity(Map<String, String> identities) {
        Log.i(TAG, "linkIdentity " + new JSONObject(identities));
    }
}
