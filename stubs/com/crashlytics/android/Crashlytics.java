// Stand-in for the Crashlytics kit (crash reporting is not served).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real kit also has static logging methods.
 */
public class Crashlytics extends Kit {
}
