// Stand-in for Firebase crash reporting (not served): each line for the next crash report is logged.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        // Messages only go to logcat and never reach a crash report.
        Log.i("FirebaseCrash", message);
    }
}
