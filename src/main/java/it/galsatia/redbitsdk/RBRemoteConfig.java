/*
 * Fetches interstitial timing settings from a server at most once an hour and stores them in the
 * Cocos2dxPrefsFile preferences. loadRemoteConfig starts a RemoteConfigTask. In the background it
 * checks the stored request time, builds a query from locale, app version, screen size and Android
 * API level, and parses the JSON reply. onPostExecute writes the values and the new request time,
 * but only for an OK reply. initDefaultsIfNeeded seeds delay and frequency with 0.5 and 5 when no
 * value is stored yet.
 */
package it.galsatia.redbitsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBRemoteConfig {
    private Context context;

    public static class RemoteConfigTask extends AsyncTask<Context, Void, JSONObject> {

        /**
         * Set in doInBackground and read in onPostExecute, which always runs after it.
         */
        private Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {
            context = params[0];
            SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            // Seconds since epoch, written only after an OK reply, so a failed or non-OK fetch is
            // retried on the next call.
            long lastRequestDate = settings.getLong("rb_lastRemoteConfigRequestDate", 0);

            long now = System.currentTimeMillis() / 1000;
            // Example: a last request at 10000 and now 13000 give a gap of 3000, so nothing is
            // fetched and null is returned; at 13601 the gap is 3601 and a fetch runs.
            boolean canConnect = ((now - lastRequestDate) > 3600);

            JSONObject result = null;
            if (canConnect) {

                String language = "";
                String country = "";
                String versionName = "";
                // Sent to the server as sdk_ver.
                String sdkVersion = "2.0.5";

                language = Locale.getDefault().getLanguage();
                // getISO3Country gives a three-letter country code, for example "ITA".
                country = Locale.getDefault().getISO3Country();

                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);
                // Width and height in pixels of the default display are sent as w and h.
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                String URLString = "http://cloud.gamestudio.example/product/generic/remote_config.php?os=AND&c=YOUR_APP_CODE" +
                        "&v=" + versionName + "&l=" + language + "&sdk_ver=" + sdkVersion +
                        "&country=" + country + "&w=" + width + "&h=" + height + "&os_ver=" + Build.VERSION.SDK_INT;

                RBUtils.debugLog("RemoteConfigTask: " + URLString);
                try {

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpGet request = new HttpGet(URLString);
                    HttpResponse response = httpclient.execute(request);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the reply is joined into one string before
                    // parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    httpclient.getConnectionManager().shutdown();

                    String jstring = sb.toString();
                    RBUtils.debugLog("RemoteConfigTask: " + jstring);

                    // Any failure leaves result null, which onPostExecute ignores.
                    result = new JSONObject(jstring);
                } catch (Exception e) {
                    RBUtils.debugLog("RemoteConfigTask: " + e.getMessage());
                }
            }

            return result;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    String status = result.getString("status");
                    if (status.equals("OK")) {
                        // getDouble throws for a missing or non-numeric field, which skips every
                        // write, including the request time.
                        float interstitial_delay = (float)result.getDouble("interstitial_delay");
                        float interstitial_frequency = (float)result.getDouble("interstitial_frequency");
                        double internal_interstitial_timeout = result.getDouble("internal_interstitial_timeout");
                        RBUtils.debugLog("RemoteConfigTask: " + interstitial_delay + " " + interstitial_frequency + " " + internal_interstitial_timeout);

                        SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // A negative delay or frequency leaves the stored value unchanged.
                        if (interstitial_delay >= 0) {
                            editor.putFloat("rb_interstitialDelay", interstitial_delay);
                        }
                        if (interstitial_frequency >= 0) {
                            editor.putFloat("rb_interstitialFrequency", interstitial_frequency);
                        }
                        // The timeout arrives in seconds and is stored in milliseconds: 2.5
                        // becomes 2500. It is always written, unlike the two values above.
                        editor.putLong("rb_internalInterstitialTimeout", (long)(1000 * internal_interstitial_timeout));

                        long now = System.currentTimeMillis() / 1000;
                        // Recorded only here, so the hour-long wait counts from the last OK reply.
                        editor.putLong("rb_lastRemoteConfigRequestDate", now);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                RBUtils.debugLog("RBRemoteConfig::onPostExecute " + e.getMessage());
            } catch (Exception e) {
                RBUtils.debugLog("RBRemoteConfig::onPostExecute " + e.getMessage());
            }
        }
    }


    private RBRemoteConfig(Context context) {
        this.context = context;
    }


    private static RBRemoteConfig mInstance = null;

    /**
     * Unlike RBCustomAlertView and RBUnityAdsManager, context keeps the value passed on the first
     * call.
     */
    public static RBRemoteConfig getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RBRemoteConfig.class) {
                if (mInstance == null) {
                    mInstance = new RBRemoteConfig(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * -1 marks a value as not stored, so any stored value of zero or more, including a remote one,
     * is kept; example: an empty file gets delay 0.5 and frequency 5.
     */
    public void initDefaultsIfNeeded() {
        SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        float interstitial_delay = settings.getFloat("rb_interstitialDelay", -1.f);
        float interstitial_frequency = settings.getFloat("rb_interstitialFrequency", -1.f);

        if (interstitial_delay < 0.f) {
            editor.putFloat("rb_interstitialDelay", 0.5f);
        }
        if (interstitial_frequency < 0.f) {
            editor.putFloat("rb_interstitialFrequency", 5.f);
        }
        editor.commit();
    }

    /**
     * Each call starts a new task; the hourly check inside the task, not this method, limits
     * network use.
     */
    public void loadRemoteConfig() {
        RemoteConfigTask task = new RemoteConfigTask();
        task.execute(context);
    }
}
