// Stand-in for the NDK helper library that joins Java and the native game (the native game is not here).
// SetNDKReceiver keeps the object whose methods the game calls by name; SendMessageWithParameters is the call
// into native code: it logs the message name and its JSON so a run shows what the game got.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReceiver(Object callReceiver) {
        receiver = callReceiver;
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Log.i(TAG, methodToCall + " " + paramList);
    }
}
