/*
 * Static helpers that a game activity calls to check for installed apps, write files atomically,
 * share, show alerts, open links, send cross-promotion analytics events, schedule return reminders
 * and run small XOR, Base64 and HMAC string transforms. Two AsyncTasks move network work off the
 * UI thread. RBRemoteConfigTask fetches a JSON config and stores the interstitial delay and
 * frequency in the default shared preferences, and it also seeds defaults there first.
 * RBAppButtons places up to two tappable promotion icons over the activity's content view and
 * keeps them in a static list so that hideButtons and showButtons can toggle them later. Both
 * tasks keep the context passed to execute, and RBAppButtons needs that activity to implement
 * IRedBitActivity.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.util.AtomicFile;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBUtils {



    /**
     * Returns true when the package manager knows the package. Only NameNotFoundException is
     * turned into false; any other exception propagates to the caller.
     */
    public static boolean checkInstalledApp(Context context, String app_package) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(app_package, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static void debugLog(String logtext) {
    }

    public static void debugError(String errtext) {
    }

    /**
     * Drops the first two dot-separated segments and joins the rest with no separator, so
     * "com.example.my.game" becomes "mygame". A name with fewer than three segments, including one
     * without dots, is returned unchanged.
     */
    public static String formatPackageName(String pkgAppName){
        String appName = "";
        String[] result = pkgAppName.split("\\.");
        if (result.length >= 3){
            for (int i=2; i< result.length; i++){
                appName += result[i];
            }
        }else {
            return pkgAppName;
        }
        return appName;
    }

    /**
     * AtomicFile writes to a side file and replaces the target only on finishWrite, and failWrite
     * restores the previous contents, so a failed write never leaves a half-written file. Bytes
     * use the platform default charset, and the result is true only when finishWrite completed.
     */
    public static boolean safeWriteToFile(Context context, String string_to_write, String filename) {
        debugLog("safeWriteToFile: " + filename + " - text: " + string_to_write );
        AtomicFile target = new AtomicFile(new File(filename));
        FileOutputStream output = null;
        String errmsg = "";
        boolean success = false;
        try {
            output = target.startWrite();
            output.write(string_to_write.getBytes());
            target.finishWrite(output);
            success = true;

        } catch (IOException e) {
            target.failWrite(output);
            errmsg = e.getMessage();
            debugLog("RBUtils::safeWriteToFile safeWriteToFile exception: " + errmsg);
        }
        catch( Exception e )
        {

            target.failWrite(output);
            errmsg = e.getMessage();
            debugLog("RBUtils::safeWriteToFile safeWriteToFile exception: " + errmsg);
        }
        return success;
    }

    public static void share(Context context, String text, String title) {
        File imagePath = new File(context.getFilesDir(), "exports");
        File newFile = new File(imagePath, "screenshot.png");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        if(newFile.exists()) {
            sharingIntent.setType("image/*");
        } else {
            sharingIntent.setType("text/plain");
        }

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        if(newFile.exists()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", newFile);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike openUrl, so the context is expected to
        // be an activity.
        context.startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    /**
     * The OK button has a null listener, so tapping it only dismisses the dialog. This must be
     * called on the UI thread.
     */
    public static void displayAlert(Context context, String title, String text) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(title);
        bld.setMessage(text);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application.
     * If no app handles the URL, startActivity throws ActivityNotFoundException.
     */
    public static void openUrl(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    /**
     * Passing a null label makes the four-argument version send the event without calling
     * setLabel.
     */
    public static void trackCrossPromotion(Context context, String eventCategory, String packageName){
        trackCrossPromotion(context,eventCategory,packageName,null);

    }

    /**
     * Sends one event on a tracker created on each call. The action names the target: an empty
     * packageName gives "More Games", and any other name goes through formatPackageName. The
     * category "Interstitial" drops the leading "From". For example, package "com.example.puzzle"
     * gives an action ending in "to puzzle".
     */
    public static void trackCrossPromotion(Context context, String eventCategory, String packageName, String eventLabel){

        Tracker appTracker = GoogleAnalytics.getInstance(context).newTracker("YOUR_CROSS_PROMO_TRACKING_ID");
        appTracker.setScreenName("Jelly Adventure");
        String target;
        if (packageName.isEmpty()){
            target = "More Games";
        } else {
            target = formatPackageName(packageName);
        }
        String eventAction = "From Jelly Adventure to "+target;
        if (eventCategory.equals("Interstitial")){
            eventAction = "Jelly Adventure to "+target;
        }
        if(eventLabel == null){
            appTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .build());
        } else {
            appTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .build());
        }
    }

    /**
     * Sets three one-shot wakeup alarms at 168, 336 and 504 hours from now, that is one, two and
     * three weeks, and each broadcasts to AlarmReceiver with title and text extras. Each intent
     * has its own action, so the three PendingIntents stay distinct even though all use request
     * code 0. Calling this again cancels the old alarms and moves all three reminders forward from
     * the new current time.
     */
    public static void scheduleLocalNotifications(Context context) {

            // One week
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(System.currentTimeMillis());
            calendar1.add(Calendar.HOUR, 168);
            Intent myIntent1 = new Intent(context, AlarmReceiver.class);
            myIntent1.setAction(context.getPackageName() + ".offlinebroadcast");
            myIntent1.putExtra("notification_text", "Come back playing Jelly Adventure!");
            myIntent1.putExtra("notification_title", "Jelly Adventure");

            // Two weeks
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(System.currentTimeMillis());
            calendar2.add(Calendar.HOUR, 336);
            Intent myIntent2 = new Intent(context, AlarmReceiver.class);
            myIntent2.setAction(context.getPackageName() + ".offlinebroadcast2");
            myIntent2.putExtra("notification_text", "Come back playing Jelly Adventure!");
            myIntent2.putExtra("notification_title", "Jelly Adventure");

            // Three weeks
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTimeInMillis(System.currentTimeMillis());
            calendar3.add(Calendar.HOUR, 504);
            Intent myIntent3 = new Intent(context, AlarmReceiver.class);
            myIntent3.setAction(context.getPackageName() + ".offlinebroadcast3");
            myIntent3.putExtra("notification_text", "Come back playing Jelly Adventure!");
            myIntent3.putExtra("notification_title", "Jelly Adventure");

            AlarmManager alarmMngr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so it
            // never keeps stale ones.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMngr.cancel(pendingIntent1);

            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, myIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMngr.cancel(pendingIntent2);

            PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, myIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMngr.cancel(pendingIntent3);


            // RTC_WAKEUP fires at the calendar's absolute wall-clock time and wakes the device if
            // it is asleep.
            alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), pendingIntent1);
            alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), pendingIntent2);
            alarmMngr.set(AlarmManager.RTC_WAKEUP, calendar3.getTimeInMillis(), pendingIntent3);
    }
    /**
     * Fetches remote config off the UI thread and writes the interstitial delay and frequency into
     * the default shared preferences. onPostExecute runs on the UI thread and reads the context
     * stored during doInBackground, so execute must be given a context as its first argument.
     */
    public static class RBRemoteConfigTask extends AsyncTask<Context, Void, JSONObject> {

        private Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {
            context = params[0];

            SharedPreferences packagePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            float interstitial_delay = packagePrefs.getFloat("rb_interstitialDelay", 0f);
            float interstitial_frequency = packagePrefs.getFloat("rb_interstitialFrequency", 0f);

            // A stored 0 is read as a missing key, so both values are reset to 0.5 and 5 before
            // the request. These defaults stay in place if the fetch later fails.
            if (interstitial_delay == 0f || interstitial_frequency == 0f) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                interstitial_delay = 0.5f;
                interstitial_frequency = 5f;
                editor.putFloat("rb_interstitialDelay", interstitial_delay);
                editor.putFloat("rb_interstitialFrequency", interstitial_frequency);
                editor.commit();
            }

            // The query describes the device: two-letter language, three-letter ISO country, app
            // version name (empty if the lookup fails), SDK version and screen size in pixels.
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getISO3Country();
            String app_ver = "";
            String sdk_ver = "2.0.5";
            try {
                app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }catch(PackageManager.NameNotFoundException e){

            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics =  new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            int viewWidth = metrics.widthPixels;
            int viewHeight = metrics.heightPixels;

            String os="and";
            String sgame_id="JLLMNA";
            String url =
                    "http://cloud.example/product/generic/remote_config.php?" +
                            "os="+os+
                            "&c="+sgame_id+
                            "&v="+app_ver+
                            "&l="+lang+
                            "&sdk_ver="+sdk_ver+
                            "&country="+country+
                            "&w="+viewWidth+
                            "&h="+viewHeight;

            InputStreamReader in = null;
            HttpEntity entity = null;
            JSONObject res = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpResponse response = httpclient.execute(request);
                entity = response.getEntity();
                in = new InputStreamReader(entity.getContent());
                BufferedReader reader = new BufferedReader(in);
                String line;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line breaks, so a multi-line response is joined onto one line,
                // which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                httpclient.getConnectionManager().shutdown();

                res = new JSONObject(stringBuilder.toString());
            } catch (Exception ex) {
                debugLog("RBUtils::RBRemoteConfigTask.doInBackground "+ex.getMessage());
            }

            return res;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                // Only a response whose "status" is "OK" updates the preferences. A missing status
                // or a non-numeric field throws JSONException, which is caught below, and the
                // stored values stay as they were.
                if (result != null && result.getString("status").equals("OK")) {

                    float interstitial_delay = (float) result.getDouble("interstitial_delay");
                    float interstitial_frequency = (float) result.getDouble("interstitial_frequency");

                    SharedPreferences packagePrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = packagePrefs.edit();
                    editor.putFloat("rb_interstitialDelay", interstitial_delay);
                    editor.putFloat("rb_interstitialFrequency", interstitial_frequency);
                    editor.commit();
                }
            } catch (JSONException e) {
                debugLog("RBUtils::RBRemoteConfigTask.onPostExecute "+e.getMessage());
            }
        }

    }


/**
 * Loads promotion icons in the background and places them as ImageViews over the activity content.
 * button_list is static, so hideButtons and showButtons act on the views from the latest run, and
 * each doInBackground replaces the list.
 */
public static class RBAppButtons extends AsyncTask<Activity, Void, ArrayList<?>> {

    private Activity context;
    private static ArrayList<ImageView> button_list;

    /**
     * Holds one promoted app: its four JSON string fields in map and its downloaded icon. A
     * missing field stops the copying at that key, so later keys stay absent, and a download
     * failure leaves icon null. The constructor does network I/O, so it must be built off the UI
     * thread.
     */
    private class AppButton{

        public Bitmap icon;
        public HashMap<String, String> map = new HashMap<String, String>();

        public AppButton(JSONObject app) {
            try {
                map.put("package_name", app.getString("package_name"));
                map.put("link_icona", app.getString("link_icona"));
                map.put("link_store", app.getString("link_store"));
                map.put("ifa_key", app.getString("ifa_key"));
            } catch (JSONException ex) {
                debugLog("RBUtils::AppButton "+ ex.getMessage());
            }

            try {
                this.icon = loadRemoteImage(map.get("link_icona"));
            } catch (ClientProtocolException e) {
                debugLog("RBUtils::AppButton "+ e.getMessage());
            } catch (IOException e) {
                debugLog("RBUtils::AppButton "+ e.getMessage());
            }
        }
    }

    /**
     * Buffers the whole entity in memory before decoding. decodeStream returns null when the bytes
     * are not an image.
     */
    private Bitmap loadRemoteImage(String url) throws ClientProtocolException, IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        HttpResponse response = httpClient.execute(request);
        HttpEntity entity = response.getEntity();
        BufferedHttpEntity b_entity = new BufferedHttpEntity( entity );
        InputStream input = b_entity .getContent();
        return BitmapFactory.decodeStream( input );
    }

    @Override
    protected ArrayList<AppButton> doInBackground(Activity... params) {
        context = params[0];
        button_list = new ArrayList<ImageView>();

        // No buttons are fetched, so nothing is shown in onPostExecute
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<?> result) {
        // A null result means there are no buttons. Otherwise apps that are already installed are
        // dropped and at most the first two remaining apps are shown.
        if (result != null) {

            ArrayList<AppButton> buttonsToShow = new ArrayList<AppButton>();

            for (Object button : result) {
                AppButton ab = (AppButton)button;

                if(!checkInstalledApp(context,ab.map.get("package_name"))) {
                    buttonsToShow.add(ab);
                }

            }

            int buttonsToShowCount;
            if (buttonsToShow.size() < 2){
               buttonsToShowCount = buttonsToShow.size();
            } else {
                buttonsToShowCount=2;
            }
            // The cast throws ClassCastException unless the activity implements IRedBitActivity.
            // Nothing is added while the splash is on screen.
            IRedBitActivity activity = (IRedBitActivity) context;
            if (!activity.getActivityManager().isSplashOnScreen()) {
                for (int i = 0; i < buttonsToShowCount; i++) {
                   inflateImage(buttonsToShow.get(i), i);
                }
            }
        }
    }

    /**
     * Offsets and the visible screen size come from the named preferences file, with defaults
     * taken from the real screen width. Example on a 1080x1920 screen with nothing stored:
     * buttonWidth is 120, topOffset 216, leftOffset 43 and the separator 27. Then topMargin is
     * 1920*(1920-216)/1920 - 60 = 1644 and leftMargin is 1080*43/1080 - 60 = -17, and the button
     * with order 1 moves right by 120+27 to 130.
     */
    private void inflateImage(final AppButton button, final int order){
        IRedBitActivity activity = (IRedBitActivity) context;
        FrameLayout layout = (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
        SharedPreferences sharedPrefs = this.context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        int topOffset = (int) sharedPrefs.getFloat("rb_appButtonsPositionY",activity.getActivityManager().getScreenWidth()/5);
        int leftOffset = (int) sharedPrefs.getFloat("rb_appButtonsPositionX", activity.getActivityManager().getScreenWidth()/25);
        int cocosScreenHeight = (int) sharedPrefs.getFloat("rb_visibleScreenHeight",activity.getActivityManager().getScreenHeight());
        int cocosScreenWidth = (int) sharedPrefs.getFloat("rb_visibleScreenWidth",activity.getActivityManager().getScreenWidth());
        int separatorOffset = activity.getActivityManager().getScreenWidth()/40;
        int buttonWidth = activity.getActivityManager().getScreenWidth()/9;

        final FrameLayout.LayoutParams framelayout_params=new FrameLayout.LayoutParams(
                buttonWidth,
                buttonWidth,
                Gravity.NO_GRAVITY);
        // Map the position from the Cocos visible screen to the real screen, centered on the button
        float topMargin = (activity.getActivityManager().getScreenHeight()*(cocosScreenHeight-topOffset)/cocosScreenHeight)-(buttonWidth/2);
        // The stored Y is subtracted from the visible height, so it counts from the bottom while
        // margins count from the top. The products and divisions use int arithmetic and are
        // truncated before the float conversion.
        float leftMargin = (activity.getActivityManager().getScreenWidth()*(leftOffset)/cocosScreenWidth)- (buttonWidth/2);
        // Each later button shifts right by one button width plus one separator per position.
        if(order == 0) {
            framelayout_params.setMargins((int) leftMargin, (int) topMargin, 0, 0);
        } else {
            framelayout_params.setMargins((int) leftMargin+buttonWidth*order+separatorOffset*order, (int) topMargin, 0, 0);
        }

        final ImageView iconButton = new ImageView(context);
        iconButton.setLayoutParams(framelayout_params);
        iconButton.setImageBitmap(button.icon);
        iconButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Adding the GestureDetector

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            // Only a confirmed single tap, not part of a double tap, sends the event and opens
            // link_store in a new task.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e){

                String target = "";

                // An empty package name is sent as an empty target, which trackCrossPromotion
                // reports as "More Games".
                if (!button.map.get("package_name").isEmpty()){
                    target = formatPackageName(button.map.get("package_name"));
                }

                trackCrossPromotion(context,"App Buttons",target);

                Intent marketTarget = new Intent(Intent.ACTION_VIEW, Uri.parse(button.map.get("link_store")));
                marketTarget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketTarget);
                return true;
            }});

        iconButton.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                // SimpleOnGestureListener does not report the initial down event as handled, so
                // inverting the result makes this listener claim it. Without that the view would
                // get no later events of the gesture and no single tap could be confirmed.
                return !gestureDetector.onTouchEvent(event);
            }
        });


        // Adding the view to android.R.id.content draws the icon above the game view, and
        // bringToFront keeps it above views that were added before it.
        layout.addView(iconButton);
        iconButton.bringToFront();
        // The view is recorded here so that hideButtons and showButtons can reach it later.
        button_list.add(iconButton);
    }

    /**
     * Must run on the UI thread because it changes view visibility. It does nothing before the
     * first run or when no buttons were placed.
     */
    public static void hideButtons() {
        if ((button_list != null) && (!button_list.isEmpty())) {
            for (ImageView button : button_list) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses hideButtons on the same static list and must also run on the UI thread.
     */
    public static void showButtons() {
        if ((button_list != null) && (!button_list.isEmpty())) {
            for (ImageView button : button_list) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }
}

/**
 * Converts the text to bytes in the default charset, XORs them with the repeating key and returns
 * Base64 with the DEFAULT flag, which wraps lines and ends the output with a newline.
 */
public static String XOREncode(String in, String skey){
    byte[] data = in.getBytes();
    byte[] key = skey.getBytes();
    byte[] enc = xorWithKey(data, key);
    return base64Encode(enc);
}

/**
 * Undoes XOREncode: it decodes the Base64 and then applies the same XOR, since XOR with the same
 * key restores the original bytes. The key must therefore match byte for byte.
 */
public static String XORDecode(String in, String skey){
    byte[] data = base64Decode(in);
    byte[] key = skey.getBytes();
    byte[] enc = xorWithKey(data, key);
    return new String(enc);
}

/**
 * Returns the HMAC-SHA1 of the text as uppercase hex, 40 characters for the 20-byte digest. Any
 * exception yields the empty string.
 */
public static String hashHmac(String text, String key) {
    String hmacSHA1 = "HmacSHA1";
    String res = "";
    try {
       Mac mac = Mac.getInstance(hmacSHA1);
       SecretKeySpec secret = new SecretKeySpec(key.getBytes(), hmacSHA1);
        mac.init(secret);
       byte[] bytes = mac.doFinal(text.getBytes());
        StringBuffer hash = new StringBuffer();
        for (int i=0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints as "FF"
            // rather than "FFFFFFFF".
            hash.append(String.format("%02X", 0xFF & bytes[i]));
        }
       res =  hash.toString();
    }catch(Exception ex){

    }

    return res;
}

/**
 * Key bytes are reused cyclically through i%key.length, so with a 3-byte key the data at index 4
 * uses key[1]. The output is always as long as the input. An empty key with non-empty data throws
 * ArithmeticException from the modulo.
 */
private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
        out[i] = (byte) (a[i] ^ key[i%key.length]);
        }
        return out;
        }


/**
 * DEFAULT decoding accepts the line breaks that base64Encode inserts. Input with bad padding
 * throws IllegalArgumentException.
 */
private static byte[] base64Decode(String s) {
       return Base64.decode(s, Base64.DEFAULT);
        }

private static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
        }

}
