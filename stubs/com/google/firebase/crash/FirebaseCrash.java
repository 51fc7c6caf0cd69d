// Stand-in for Firebase crash reporting (not served): log lines kept for the next crash report.
package com.google.firebase.crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrash {
    private static final List<String> reportLog = new ArrayList<String>();

    public static synchronized void log(String message) {
        reportLog.add(message);
        Log.i("FirebaseCrash", message);
    }
}
