/*
 * Application subclass that starts attribution tracking and a Google Analytics tracker when the
 * process starts, and hands both to the rest of the app. onCreate registers an attribution
 * handler, builds the Feature tracker from an app-id map and then calls initAnalytics, so both
 * trackers exist before any activity asks for them.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;

public class RedBitApp extends MultiDexApplication {

    private Tracker globalTracker;
    private Feature kochavaTracker;

    /**
     * Also called lazily from getGlobalTracker. Each call creates a new tracker and replaces the
     * old one. The app version falls back to a fixed marker string when the lookup fails.
     */
    public void initAnalytics(){

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.ERROR);
        globalTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        globalTracker.enableAdvertisingIdCollection(true);

        globalTracker.setScreenName("Start");
        String appver = "redBitSDK:: error";
        try{
            appver = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        }catch(PackageManager.NameNotFoundException e){
            RBUtils.debugLog("RedBitApp:: AppName not found");
            e.printStackTrace();
        }

        globalTracker.setAppVersion(appver);
        globalTracker.setAppName("Jelly Adventure");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();

        // Created on the main thread, this Handler uses the main looper, so attribution results
        // arrive on that thread, where they are only logged.
        Handler attributionResponseListener = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String attribution = msg.getData().getString("attribution_data");
                RBUtils.debugLog("Kochava attributionResponseListener: "+attribution);
            }
        };

        // Set handler for attribution data
        Feature.setAttributionHandler(attributionResponseListener);
        // The settings map for the Feature tracker holds the app id and a request for attribution
        // data, which the handler above receives.
        HashMap<String, Object> datamap = new HashMap<String, Object>();
        datamap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, "YOUR_KOCHAVA_APP_ID");
        datamap.put("request_attribution", true);

        // Instantiate the sdk
        kochavaTracker = new Feature(this, datamap);

        Feature.setErrorDebug(false);
        Feature.enableDebug(false);

        initAnalytics();
    }
    private static Context context;



    /**
     * Rebuilds the tracker on demand if the initialization in onCreate has not run.
     */
    public Tracker getGlobalTracker() {
        if(globalTracker==null)initAnalytics();
        return globalTracker;
    }

    public Feature getKochavaTracker() {
        return kochavaTracker;
    }
}
