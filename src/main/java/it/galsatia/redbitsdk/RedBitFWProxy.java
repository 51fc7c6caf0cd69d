package it.galsatia.redbitsdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.crash.FirebaseCrash;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;

import it.galsatia.redbitsdk.admob.RBAdMobManager;
import it.galsatia.redbitsdk.iabhelperutils.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBitFWProxy {
    /**
     * Action string used at both ends of the player-score round trip: retrieveLocalPlayerScore
     * broadcasts an intent with this action, and the constructor registers
     * localPlayerScoreRetrievedReceiver for it, which forwards the result to native as
     * "didGetMyScore".
     */
    public static final String localPlayerScoreRetrieved = "localPlayerScoreRetrieved";

    /**
     * Built once in the constructor from the first activity. Later getInstance calls swap
     * redBitActivity but keep this manager, and the local-notification calls pass the current
     * activity to it explicitly.
     */
    private RBPushManager pushManager;
    /**
     * Every handler, posted runnable and dialog listener reads this field when it runs, so after
     * getInstance swaps it, work queued earlier runs against the newer activity. The game-network
     * handlers cast it to RedBitCocosGameActivity, so those calls need that concrete type.
     */
    private IRedBitActivity redBitActivity;

    // leaderboard id and the relative scores
    private Map<String, ArrayList<Bundle>> scores = new ConcurrentHashMap<String, ArrayList<Bundle>>();

    /**
     * Request code for the leaderboard screens opened with startActivityForResult; their outcome
     * returns to the activity's onActivityResult tagged with 10001.
     */
    private static final int REQUEST_LEADERBOARD = 10001;

    /**
     * Latches after the first sign-in request from loginGameNetworkReceiver, so repeated native
     * requests do not start sign-in again. Within this class only that method writes it, and
     * nothing here clears it.
     */
    public boolean loginGameNetworkRequested = false;

    // Singleton
    private static RedBitFWProxy mInstance = null;
    /**
     * Runs once, under the lock in getInstance, so the NDK receiver and the fifteen
     * local-broadcast receivers are registered a single time. Each broadcast therefore reaches
     * each receiver once, whatever activity later takes over.
     */
    private RedBitFWProxy(IRedBitActivity context) {
        redBitActivity = context;
        pushManager = new RBPushManager(redBitActivity.getActivity());
        // Routes native messages to this object; without it none of the JSONObject handlers below
        // would be reached.
        AndroidNDKHelper.SetNDKReceiver(this);
        // Each action string must equal the one its sender broadcasts, or the event is dropped
        // with no error. The first seven cover banner and interstitial events and the next three
        // cover billing. The four after those take their names from constants on
        // RBUnityAdsManager.
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(adMobBannerLoadReceiver,new IntentFilter("AdMobBannerLoad"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(adMobBannerLoadFailReceiver,new IntentFilter("AdMobBannerLoadFail"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(adMobInterstitialLoadReceiver,new IntentFilter("AdMobInterstitialLoad"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(didHideBannerReceiver,new IntentFilter("DidHideBanner"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(willShowBannerReceiver,new IntentFilter("WillShowBanner"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(didShowBannerReceiver,new IntentFilter("DidShowBanner"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(didHideInterstitialReceiver,new IntentFilter("DidHideInterstitial"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(failedTransactionReceiver,new IntentFilter("failedTransaction"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(productPurchasedReceiver,new IntentFilter("productPurchased"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(willResumeTransactionReceiver,new IntentFilter("willResumeTransaction"));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(unityAdsFetchCompletedReceiver,new IntentFilter(RBUnityAdsManager.UnityAdsFetchCompleted));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(unityAdsFetchFailedReceiver,new IntentFilter(RBUnityAdsManager.UnityAdsFetchFailed));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(unityAdsRewardReceiver,new IntentFilter(RBUnityAdsManager.UnityAdsReward));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(unityAdsDidHideReceiver,new IntentFilter(RBUnityAdsManager.UnityAdsDidHide));
        LocalBroadcastManager.getInstance(context.getActivity()).registerReceiver(localPlayerScoreRetrievedReceiver,new IntentFilter(localPlayerScoreRetrieved));
    }
    /**
     * The first call creates the instance. Every call makes the activity it passes the one the
     * bridge works on, so a later activity replaces a finished one.
     */
    static RedBitFWProxy getInstance(IRedBitActivity context) {
        // Double-checked creation: the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from building two proxies, which would
        // register every receiver twice.
        if (mInstance == null) {
            synchronized (RedBitFWProxy.class) {
                if (mInstance == null) {
                    mInstance = new RedBitFWProxy(context);
                }
            }
        }
        mInstance.redBitActivity = context;
        return mInstance;
    }


    /**
     * Returns null until getInstance has run once; after that it returns the same singleton
     * getInstance hands out.
     */
    public static Object getJniInstance() {
        return mInstance;
    }

    public void orientationChanged(int orientation)
    {
        // Sends the value as given, with no mapping, under the fixed callback
        // "orientationChanged"; an orientation of 2 arrives at native as {"orientation":2}.
        try {
            JSONObject message = new JSONObject();
            message.put("orientation",orientation);
                    Cocos2dxHelper.runOnGLThread(new CocosRunnable("orientationChanged",message));
        } catch (JSONException e) {
            RBUtils.debugLog(e.getMessage());
        }
    }

    /*
    OpenURLReceiver
    ALERT MANAGER RECEIVER
    BACKBUTTONRECEIVER
    */
    public void didInitReceiver(JSONObject params) {
        // On the UI thread the game helper is started first and the splash check runs after it. A
        // null helper only skips the first step, so checkSplash still runs.
        RBUtils.debugLog("RedBitFWProxy::didInitReceiver");
        redBitActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (redBitActivity.getGameHelper() != null) {
                    redBitActivity.getGameHelper().onStart(redBitActivity.getActivity());
                }
                redBitActivity.getActivityManager().checkSplash();
            }
        });
    }
    public void displayAlertReceiver(JSONObject params) {
        try {
            // Both keys are read before anything is posted, so a missing "title" or "message"
            // throws, is logged, and no alert appears. The values are captured in finals for the
            // runnable.
            final String title = params.getString("title");
            final String message = params.getString("message");

            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RBUtils.displayAlert(redBitActivity.getActivity(), title, message);

                }
            });

        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::displayAlertReceiver"+e.getMessage());
        }
    }
    public void openUrlReceiver(JSONObject params) {
        try {
            // A missing "url" is logged and nothing opens; otherwise the string goes to
            // RBUtils.openUrl unchanged, on the UI thread.
            final String url = params.getString("url");

            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RBUtils.openUrl(redBitActivity.getActivity(), url);

                }
            });

        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::openUrlReceiver"+e.getMessage());
        }
    }
    public void openAppUrlReceiver(JSONObject params) {
        try {
            // All three keys are required, and if any is missing nothing is tracked or opened. On
            // success the cross-promotion hit is recorded before the URL opens, and both happen on
            // the UI thread.
            final String category = params.getString("category");
            final String url = params.getString("url");
            final String id = params.getString("id");

            redBitActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RBUtils.trackCrossPromotion(redBitActivity.getActivity(),category,id);
                    RBUtils.openUrl(redBitActivity.getActivity(), url);
                }
            });

        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::openAppUrlReceiver"+e.getMessage());
        }
    }
    public boolean checkInstalledApp(String uri)
    {
        // Answers synchronously through the return value, unlike the JSON handlers, which reply
        // only through callbacks.
        return RBUtils.checkInstalledApp(redBitActivity.getActivity(), uri);
    }
    public void backButtonReceiver(JSONObject params) {
        // The interstitial test runs on the calling thread, and only the resulting UI work is
        // posted. With an interstitial up, back becomes a tap on the view with id close_button_id,
        // so that view must be in the current activity's layout while an interstitial shows.
        if(redBitActivity.getActivityManager().isInterstitialOnScreen() )
        {
            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    redBitActivity.getActivity().findViewById(R.id.close_button_id).performClick();
                }
            });
        }
        else {
            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no interstitial showing, a confirm dialog appears. "Yes" finishes the
                    // activity, while "No" has a null listener and only dismisses the dialog.
                    AlertDialog.Builder bld = new AlertDialog.Builder(redBitActivity.getActivity());
                    bld.setTitle("Quit?");
                    bld.setMessage("Are you sure you want to quit the game?");
                    bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            redBitActivity.getActivity().finish();
                        }
                    });
                    bld.setNegativeButton("No", null);
                    bld.create().show();
                }
            });
        }
    }


    public void exitApp(){
        // Finishes the current activity at once, without the confirmation that backButtonReceiver
        // shows.
        redBitActivity.getActivity().finish();
    }
    /*
    KOCHAVA
     */
    public String getKochavaAttributionData(){
        // Three outcomes: null or empty data becomes "", the literal "false" becomes the JSON text
        // {"attribution":false}, and any other string is returned unchanged, so native must handle
        // all three shapes.
        String returnValues = Feature.getAttributionData();
        RBUtils.debugLog("RedBitFWProxy::getKochavaAttributionData "+returnValues);
        if(returnValues == null || returnValues.length()<=0)
        {
            returnValues = "";
        }
        else if("false".equals(returnValues))
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("attribution",false);
                returnValues = obj.toString();
            } catch (JSONException e) {
                returnValues = "";
                RBUtils.debugLog("RedBitFWProxy::getKochavaAttributionData "+e.getMessage());
            }
        }
        return returnValues;
    }
    public void sendKochavaCustomEvent(String eventTitle, String eventValue){
        // The application must be a RedBitApp or the cast throws. When it has no Kochava tracker,
        // the event is dropped without notice, and the same lookup starts each Kochava method
        // below.
        RedBitApp application = (RedBitApp)redBitActivity.getActivity().getApplication();
        Feature kTracker = application.getKochavaTracker();
        if(kTracker!=null){
            kTracker.event(eventTitle,eventValue);
        }
    }
    public void sendKochavaLevelCompleteEvent(String userId,
                                              String level,
                                              String score,
                                              float stars,
                                              int duration,
                                              String fullMatchData,
                                              String matchResult,
                                              String eventName,
                                              String jsonLevel,
                                              String segmentId,
                                              String numberOfLives,
                                              int numberOfConsecutiveLosses,
                                              int maxStars){
        RedBitApp application = (RedBitApp)redBitActivity.getActivity().getApplication();
        Feature kTracker = application.getKochavaTracker();
        if(kTracker!=null){
            // Create a standard event object for the 'LevelComplete' event and set some data parameters
            EventParameters eventParameters = new EventParameters(EventType.LevelComplete);
            // The game's fields are packed into standard Kochava parameters with other names:
            // fullMatchData goes to description, matchResult to success, eventName to contentType,
            // jsonLevel to contentId, segmentId to orderId, numberOfLives to referralFrom,
            // numberOfConsecutiveLosses to quantity and maxStars to maxRatingValue. Reports must
            // be read with this mapping.
            eventParameters.userId(userId);
            eventParameters.level(level);
            eventParameters.score(score);
            eventParameters.ratingValue(stars);
            eventParameters.duration(duration);
            eventParameters.description(fullMatchData);
            eventParameters.success(matchResult);
            eventParameters.contentType(eventName);
            eventParameters.contentId(jsonLevel);
            eventParameters.orderId(segmentId);
            eventParameters.referralFrom(numberOfLives);
            eventParameters.quantity(numberOfConsecutiveLosses);
            eventParameters.maxRatingValue(maxStars);

            // Send the event to tracker
            kTracker.eventStandard(eventParameters);
        }
    }
    public void sendKochavaPurchaseEvent(String userId,
                                         String currency,
                                         float price,
                                         String productId,
                                         String level,
                                         float levelRate){
        RedBitApp application = (RedBitApp)redBitActivity.getActivity().getApplication();
        Feature kTracker = application.getKochavaTracker();
        if(kTracker!=null) {
            // Create a standard event object for the 'Purchase' event and set some data parameters
            EventParameters eventParameters = new EventParameters(EventType.Purchase);
            // Same packing scheme as the level event: productId is sent as contentId and levelRate
            // as ratingValue, alongside the user, currency, price and level fields.
            eventParameters.userId(userId);
            eventParameters.currency(currency);
            eventParameters.price(price);
            eventParameters.contentId(productId);
            eventParameters.level(level);
            eventParameters.ratingValue(levelRate);

            // Send the event to tracker
            kTracker.eventStandard(eventParameters);
        }
    }

    public void sendKochavaIdentityLink(String jsonData){
        RedBitApp application = (RedBitApp)redBitActivity.getActivity().getApplication();
        Feature kTracker = application.getKochavaTracker();
        if(kTracker!=null) {
            // Link the Player Credentials to the device
            Map<String, String> data = new HashMap<String, String>();

            try {
                // Only top-level scalar values are kept, each as its toString text, and nested
                // objects and arrays are skipped. For example, {"id":42,"name":"p1","tags":[1]}
                // yields id "42" and name "p1", and a JSON null is kept as the text "null".
                // Malformed input throws here, before the loop, so the map stays empty.
                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> keysIterator = jsonObject.keys();
                while(keysIterator.hasNext()){
                    String key = keysIterator.next();
                    Object value = jsonObject.get(key);
                    if(!(value instanceof JSONObject) && !(value instanceof JSONArray)){
                        data.put(key,value.toString());
                    }
                }
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::sendKochavaIdentityLink json error: "+e.getMessage());
            }

            // No identity link is sent when nothing scalar was found, which covers malformed JSON,
            // {} and input with only nested values.
            if(!data.isEmpty()) kTracker.linkIdentity(data);
        }
    }
    /*
    CRASH REPORTING
     */
    public void addCrashMessage(String mess)
    {
        // Adds a log line to Firebase crash reporting; the line travels with a later crash report
        // rather than being sent as an event of its own.
        FirebaseCrash.log(mess);
    }

    /*
     * PUSH NOTIFICATION
     */
    public void registerForPushNotifications() {
        // Both registration calls go straight to the shared push manager and take no activity
        // argument.
        pushManager.registerForPushNotifications();
    }
    public void deregisterForPushNotifications() {
        pushManager.deregisterForPushNotifications();
    }
    /**
     * The timestamp is in seconds since the epoch and is widened to long before the multiply. In
     * int arithmetic 1,500,000,000 * 1000 would overflow. A null byte array is caught below, and
     * nothing gets scheduled; malformed UTF-8 is decoded with replacement characters.
     */
    public void scheduleLocalNotification(byte[] byteArray,int timestamp,String tag,String sound)
    {
        RBUtils.debugLog("RedBitFWProxy::scheduleLocalNotification "+sound);
        String text = "";
        try {
            text = new String(byteArray, "UTF-8");
        }
        catch (Exception e){
            RBUtils.debugLog("Couldn't convert byte array to String "+e.getMessage());
            return ;
        }

        Date d = new Date((long) timestamp*1000);
        int resourceId = 0;
        // A sound name maps to a raw resource by cutting the part after the last dot, but only
        // when the first dot is past index 0. So "chime.ogg" becomes "chime", "a.b.ogg" becomes
        // "a.b", and ".ogg" stays as is. A null or empty sound leaves resourceId at 0.
        if(sound!=null && !sound.isEmpty()) {
            String resourceName = sound;
            if (sound.indexOf(".") > 0) {
                resourceName = sound.substring(0, sound.lastIndexOf("."));
            }
            // getIdentifier returns 0 when no raw resource has that name. That 0 is only logged,
            // then passed to the push manager exactly as in the no-sound case.
            resourceId = redBitActivity.getActivity().getResources().getIdentifier(resourceName, "raw", redBitActivity.getActivity().getPackageName());
            if (resourceId == 0) {
                RBUtils.debugLog("RedBitFWProxy::scheduleLocalNotification: Resource \"" + resourceName + "\" not found");
            }
        }
        pushManager.scheduleLocalNotification(redBitActivity.getActivity(), text, d, tag,resourceId);
    }
    public void unscheduleLocalNotifications(String tag) {
        RBUtils.debugLog("RedBitFWProxy::unscheduleLocalNotifications");
        pushManager.unscheduleLocalNotifications(redBitActivity.getActivity(), tag);
    }
    public boolean isRegisteredForPushNotifications() {
        // Reports whether the user allows notifications for this app, not whether
        // registerForPushNotifications ran, and the answer can change whenever the user edits
        // system settings.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(redBitActivity.getActivity());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /*
    ADMOB
     */
    public void loadInterstitial(JSONObject params) {
        // Only starts the load on the UI thread and sends no reply of its own. Native hears of a
        // load only through the "interstitialLoadCallback" sent by adMobInterstitialLoadReceiver.
        redBitActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBAdMobManager.getInstance(redBitActivity.getActivity()).loadInterstitial();
            }
        });
    }
    public void displayInterstitial(JSONObject params) {
        redBitActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBAdMobManager.getInstance(redBitActivity.getActivity()).displayInterstitial();
            }
        });
    }
    public void displayBanner(JSONObject params){
        try {
            // Both flags are required, so a missing one is logged and no banner is shown. They are
            // read before posting so the runnable works from fixed values.
            final boolean atBottom = params.getBoolean("bottom");
            final boolean animated = params.getBoolean("animated");
            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RBAdMobManager.getInstance(redBitActivity.getActivity()).displayBanner(atBottom, animated);
                }
            });
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy"+e.getMessage());
        }
    }
    public void hideBanner(JSONObject params){
        try {
            // A missing "animated" key is logged and the banner is left as it is.
            final boolean animated = params.getBoolean("animated");
            redBitActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RBAdMobManager.getInstance(redBitActivity.getActivity()).hideBanner(animated);
                }
            });
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
        }
    }
    public void getBannerH(JSONObject params){
        try {
            // Replies to whatever callback name native supplied, with the banner height under "h".
            // For example, {"callback":"onBannerH"} makes native's "onBannerH" receive {"h":
            // height}. The height is read on the calling thread, not the UI thread.
            String callback = params.getString("callback");
            JSONObject message = new JSONObject();
            double h = RBAdMobManager.getInstance(redBitActivity.getActivity()).getBannerHPoints();
            message.put("h", h);
            Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
        }catch (JSONException e) {
            RBUtils.debugLog(e.getMessage());
        }
    }
    public void showAppButtons(JSONObject params){
        // App buttons are never shown while the splash is on screen; hiding has no such check.
        if(!redBitActivity.getActivityManager().isSplashOnScreen())
            RBUtils.RBAppButtons.showButtons();
    }
    public void hideAppButtons(JSONObject params){
        RBUtils.RBAppButtons.hideButtons();
    }
    public void updateButtonsPositions(JSONObject params){
    }
    public void showIncentVideo(JSONObject params) {
        // Starts the video on the UI thread and sends no reply; rewards are forwarded to native
        // separately by unityAdsRewardReceiver.
        redBitActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBUnityAdsManager.getInstance(redBitActivity.getActivity()).showIncentVideo();
            }
        });
    }
    /*
     * GAMENETWORK
     */

    public void loginGameNetworkReceiver(JSONObject params) {
        // Sign-in starts only when the player is signed out and no request was made before. Once
        // the flag is set, later calls do nothing while it stays true.
        if(!redBitActivity.isSignedIn() && !loginGameNetworkRequested){
            loginGameNetworkRequested = true;
            redBitActivity.beginUserInitiatedSignIn();
        }
    }
    public void submitScoreReceiver(JSONObject params) {
        // Submit the score to the leaderboard
        String scoreTag = "";
        int leaderboard_id;
        String scoreString = "";
        long score;
        try {
            // "leaderboard" is an index into RBAppConstants.kLeaderboardsIDAndroid, not an id. The
            // score arrives as a string and is parsed to a long, so totals past the int range,
            // such as "3000000000", survive. "context" is optional and becomes the score tag,
            // which retrieveLeaderboardFriendsScores later reads back as skinId.
            leaderboard_id = params.getInt("leaderboard");
            scoreString = params.getString("score");
            score = Long.parseLong(scoreString);
            if(params.has("context"))
            {
                scoreTag = params.getString("context");
            }

                // The cast requires the activity to be a RedBitCocosGameActivity. A signed-out
                // player's score is dropped with no sign-in prompt, unlike the leaderboard openers
                // below.
                RedBitCocosGameActivity activity = (RedBitCocosGameActivity) redBitActivity;
                if (activity.isSignedIn()) {
                    RBUtils.debugLog("RedBitFWProxy::submitScoreReceiver: new best score " + score);
                    Games.Leaderboards.submitScore(activity.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id], score, scoreTag);
                }

        } catch (JSONException e) {
            RBUtils.debugLog(e.getMessage());
        }
    }
    public void openAllLeaderboardsReceiver(JSONObject params){

        // When signed in, the Play Games list of all leaderboards opens under REQUEST_LEADERBOARD.
        // When signed out, sign-in starts instead and this call does not open the list.
        RedBitCocosGameActivity activity = (RedBitCocosGameActivity)redBitActivity;
        if (activity.isSignedIn()) {
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getApiClient()), REQUEST_LEADERBOARD);
        } else {
            activity.beginUserInitiatedSignIn();
        }
    }
    public void openLeaderboardReceiver(JSONObject params){
        try {
            // Same flow for one board, picked by index into kLeaderboardsIDAndroid; a missing
            // "leaderboard" key is logged and nothing opens.
            int leaderboard_id = params.getInt("leaderboard");
            RedBitCocosGameActivity activity = (RedBitCocosGameActivity)redBitActivity;
            RBUtils.debugLog("Open leaderboard "+leaderboard_id);
            if (activity.isSignedIn()) {
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getApiClient(), RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id]), REQUEST_LEADERBOARD);
            } else {
                activity.beginUserInitiatedSignIn();
            }

        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy"+e.getMessage());
        }
    }
    public void getMyScoreForLeaderboardReceiver(JSONObject params) {
        try {
            // Translates the index to an id and starts the asynchronous lookup. The answer reaches
            // native later as "didGetMyScore", never as a direct reply.
            int leaderboard_id = params.getInt("leaderboard");
            retrieveLocalPlayerScore(RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id]);
        }
        catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy"+e.getMessage());
        }
    }
    public void retrieveLocalPlayerScore(final String leaderboardId) {
        RBUtils.debugLog("Getting my score for leaderboard "+leaderboardId);
        RedBitCocosGameActivity activity = (RedBitCocosGameActivity)redBitActivity;
        // Loads the player's all-time score from the public collection. A result is broadcast
        // under localPlayerScoreRetrieved with status true, the raw score and the leaderboard id,
        // and the receiver turns it into the native callback. When the player has no score on that
        // board nothing is broadcast, so native gets no reply.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(activity.getApiClient(), leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                LeaderboardScore score = scoreResult.getScore();
                if (score != null) {
                    RBUtils.debugLog("My score retrieved: "+score.getRawScore());
                    Intent intent = new Intent(localPlayerScoreRetrieved);
                    intent.putExtra("status",true);
                    intent.putExtra("score", score.getRawScore());
                    intent.putExtra("leaderboardId", leaderboardId);
                    LocalBroadcastManager.getInstance(redBitActivity.getActivity()).sendBroadcast(intent);
                }
            }
        });
    }
    public void getFriendsScoreAndNamesReceiver(JSONObject params) {
        try {
            int leaderboard_id = params.getInt("leaderboard");
            String callback = params.getString("callback");
            // Serves only the cache: status false means this board has not been stored yet, not
            // that it has no scores. Each entry carries name, the formatted score text, and skinId
            // (the score tag), in the order the load returned them. The key here is the configured
            // id, so it must equal the id Play Games reports for the loaded board.
            String leaderboard = RBAppConstants.kLeaderboardsIDAndroid[leaderboard_id];
            JSONObject message = new JSONObject();
            if(scores.containsKey(leaderboard)) {
                message.put("status", true);
                JSONArray scoresArray = new JSONArray();
                for (Bundle b : scores.get(leaderboard)) {
                    JSONObject o = new JSONObject();
                    o.put("name", b.get("name"));
                    o.put("score", b.get("formatScore"));
                    o.put("skinId", b.get("skinId"));
                    scoresArray.put(o);
                }
                message.put("scores", scoresArray);
            }
            else {
                message.put("status",false);
            }
            Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::getFriendsScoreAndNamesReceiver "+e.getMessage());
        }
    }
    public void retrieveFriendsScores() {
        // Starts one asynchronous load per configured leaderboard; the loads finish in any order
        // and each fills its own cache entry.
        for(int i = 0 ; i < RBAppConstants.kLeaderboardsIDAndroid.length;i++)
        {
            retrieveLeaderboardFriendsScores(RBAppConstants.kLeaderboardsIDAndroid[i]);
        }
    }
    public void retrieveLeaderboardFriendsScores(String leaderboard) {
        RedBitCocosGameActivity activity = (RedBitCocosGameActivity)redBitActivity;
        // Top 25 all-time scores from the player's social collection, meaning scores from the
        // people the player is connected to.
        PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(activity.getApiClient(), leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);
        result.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(Leaderboards.LoadScoresResult result) {
                RBUtils.debugLog("on result");
                // Status code 0 is success; on any other status the previous cache entry, if any,
                // is left untouched.
                if (result.getStatus().getStatusCode() == 0) {
                    String leaderboardId = result.getLeaderboard().getLeaderboardId();
                    String leaderboardName = result.getLeaderboard().getDisplayName();
                    // Each score is copied into a Bundle before the buffer is closed, because
                    // entries read from a Play Games data buffer are valid only until it is
                    // released. The timestamp is cut to whole seconds: 1,500,000,000,123 ms
                    // becomes 1,500,000,000, which still fits an int.
                    LeaderboardScoreBuffer scoreBuffer = result.getScores();
                    ArrayList<Bundle> lscores = new ArrayList<Bundle>();
                    int size = scoreBuffer.getCount();
                    for (int i = 0; i < size; i++) {
                        LeaderboardScore l = scoreBuffer.get(i);
                        Bundle map = new Bundle();
                        map.putString("rank", l.getDisplayRank());
                        map.putString("formatScore", l.getDisplayScore());
                        map.putLong("score", l.getRawScore());
                        map.putString("name", l.getScoreHolderDisplayName());
                        map.putString("playerId", l.getScoreHolder().getPlayerId());
                        map.putInt("timestamp", (int) (l.getTimestampMillis() / 1000));
                        map.putString("skinId", l.getScoreTag());
                        lscores.add(map);
                        RBUtils.debugLog(l.getScoreHolderDisplayName() + " " + l.getDisplayScore() + " " + l.getScoreTag());
                    }
                    scoreBuffer.close();
                    // The whole list replaces the old one in a single put. The ConcurrentHashMap
                    // lets this callback write while getFriendsScoreAndNamesReceiver reads,
                    // possibly on another thread.
                    scores.put(leaderboardId, lscores);
                }
            }
        });
    }


    /*
    REVIEW POPUP
     */
    public void increaseReviewCounterAndShow(JSONObject params){
        // A missing or non-boolean "canShow" leaves it false, so the counter still advances but no
        // popup is asked for.
        boolean canShow = false;
        try {
            canShow = params.getBoolean("canShow");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
        int counter = settings.getInt("rb_feedbackCounter", 0);
        // The persisted counter goes up on every call, and at 20 or more with canShow true the
        // popup is requested and the counter reset. For example, calls 1 to 19 store 1 to 19, and
        // a 20th call with canShow true calls showReviewPopup and stores 0. While canShow is false
        // the count keeps growing, so the next call with canShow true shows the popup at once. The
        // reset happens even when showReviewPopup's own checks then stop the dialog.
        counter++;
        if(counter>=20 && canShow){
            showReviewPopup(null);
            counter = 0;
        }
        Editor editor = settings.edit();
        editor.putInt("rb_feedbackCounter", counter);
        editor.commit();
    }
    public void showReviewPopup(JSONObject params){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
        // Four checks come before any dialog: the never flag, the snooze time, an hour past
        // rb_appExecutionTime, and the per-version flag. In this class only the dialog buttons
        // write the never, snooze and version keys; rb_appExecutionTime is only read here.
        boolean neverShow = settings.getBoolean("rb_never_show_popup", false);
        if(!neverShow) {
            // check popup timestamp to see if can be displayed
            long popupTimestamp = settings.getLong("rb_popupTimeStamp", 0);
            if (System.currentTimeMillis() >= popupTimestamp) {
                // check app minimum execution time
                // minimum app play time before showing feedback popup
                long appExecutionTime = settings.getLong("rb_appExecutionTime", 0) + 3600000L;
                if (System.currentTimeMillis() >= appExecutionTime) {
                    // If the package lookup fails the version stays 0, and the flag key becomes
                    // "rb_popup_version_0".
                    int currentVersionCode = 0;
                    try {
                        PackageInfo pInfo = redBitActivity.getActivity().getPackageManager().getPackageInfo(redBitActivity.getActivity().getPackageName(), 0);
                        currentVersionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        RBUtils.debugLog("RedBitFWProxy::showReviewPopup "+e.getMessage());
                    }
                    // Despite the name, true here means this version has already been answered,
                    // and the prompt is skipped. A change of version code gives a new key, which
                    // starts false.
                    boolean isNewVersion = settings.getBoolean("rb_popup_version_" + Integer.toString(currentVersionCode), false);
                    if (!isNewVersion) {
                        boolean hasReviewLeft = settings.getBoolean("rb_review_leaved", false);
                        // "rb_review_leaved" picks the wording: the first title and message before
                        // any review was left, the second set after one.
                        final boolean firstReview = !hasReviewLeft;
                        final int fCurrentVersionCode = currentVersionCode;
                        redBitActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Yes leads to the review dialog and No to the feedback dialog.
                                // Dismissing with back stores nothing, so the prompt can come back
                                // once the checks pass again.
                                new AlertDialog.Builder(redBitActivity.getActivity())
                                        .setTitle(R.string.like_popup_title)
                                        .setMessage(R.string.like_popup_message)
                                        .setPositiveButton(R.string.show_yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (firstReview) {
                                                    reviewPopup(redBitActivity.getActivity().getString(R.string.review_popup_title_1), redBitActivity.getActivity().getString(R.string.review_popup_message_1), fCurrentVersionCode);
                                                } else {
                                                    reviewPopup(redBitActivity.getActivity().getString(R.string.review_popup_title_2), redBitActivity.getActivity().getString(R.string.review_popup_message_2), fCurrentVersionCode);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.show_no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                feedbackPopup(fCurrentVersionCode);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .show();
                            }
                        });
                    }
                }
            }
        }
    }
    private void reviewPopup(String title,String message, final int versionCode){
        // Three answers. Rate marks this version, snoozes 24 hours and records that a review was
        // left, then opens the store. Later only snoozes, so the prompt can return for the same
        // version the next day. Never sets the flag that stops showReviewPopup for good.
        new AlertDialog.Builder(redBitActivity.getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
                        Editor editor = settings.edit();
                        editor.putBoolean("rb_popup_version_" + Integer.toString(versionCode), true);
                        // 24 * 3600000 is 86,400,000, computed in int and well under the int
                        // maximum, then added to the long clock value.
                        long popupTimestamp = System.currentTimeMillis() + 24 * 3600000;
                        editor.putLong("rb_popupTimeStamp", popupTimestamp);
                        editor.putBoolean("rb_review_leaved",true);
                        editor.commit();

                        // The market: URI opens the Play Store app; if no app handles it, the same
                        // details page opens over the web instead. The preferences are committed
                        // before the store launch.
                        Uri uri = Uri.parse("market://details?id="+redBitActivity.getActivity().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try{
                            redBitActivity.getActivity().startActivity(goToMarket);
                        }
                        catch(ActivityNotFoundException e){
                            redBitActivity.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+redBitActivity.getActivity().getPackageName())));
                        }
                    }
                })
                .setNeutralButton(R.string.show_later, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
                        Editor editor = settings.edit();
                        long popupTimestamp = System.currentTimeMillis() + 24 * 3600000;
                        editor.putLong("rb_popupTimeStamp", popupTimestamp);
                        editor.commit();
                    }
                })
                .setNegativeButton(R.string.show_never, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
                        Editor editor = settings.edit();
                        editor.putBoolean("rb_never_show_popup", true);
                        editor.commit();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }
    private void feedbackPopup(final int versionCode){
        // Sending feedback marks this version and snoozes 24 hours before the mail chooser opens.
        // The negative button does the same marking without the mail, so here never means never
        // for this version and does not set rb_never_show_popup.
        new AlertDialog.Builder(redBitActivity.getActivity())
                .setTitle(R.string.feedback_popup_title)
                .setMessage(R.string.feedback_popup_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // mark this versionCode
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
                        Editor editor = settings.edit();
                        editor.putBoolean("rb_popup_version_" + Integer.toString(versionCode), true);
                        long popupTimestamp = System.currentTimeMillis() + 24 * 3600000;
                        editor.putLong("rb_popupTimeStamp", popupTimestamp);
                        editor.commit();

                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@studio.example", null));
                        // The subject is the email_object string with the game title appended
                        // directly, with no separator added here.
                        intent.putExtra(Intent.EXTRA_SUBJECT, redBitActivity.getActivity().getString(R.string.email_object) + "Jelly Adventure");
                        intent.putExtra(Intent.EXTRA_TEXT, redBitActivity.getActivity().getString(R.string.email_text));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try{
                            // The chooser wraps the mail intent, and if no activity can take it,
                            // the fixed contact web page opens instead.
                            redBitActivity.getActivity().startActivity(Intent.createChooser(intent, "Send Email"));
                        }
                        catch (ActivityNotFoundException e ) {
                            redBitActivity.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/contact-us")));
                        }
                    }
                })
                .setNegativeButton(R.string.show_never, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(redBitActivity.getActivity());
                        Editor editor = settings.edit();
                        editor.putBoolean("rb_popup_version_" + Integer.toString(versionCode), true);
                        long popupTimestamp = System.currentTimeMillis() + 24 * 3600000;
                        editor.putLong("rb_popupTimeStamp", popupTimestamp);
                        editor.commit();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }


    /*
    IAP
     */
    public void IAPReady(JSONObject params)
    {
        // Asks the billing manager, on the UI thread, to check transactions; nothing is sent back
        // to native from here.
        redBitActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RBIABManager.getInstance(redBitActivity.getActivity()).checkTransactions();
            }
        });
    }

    public void buyProduct(JSONObject params) {
        try {
            String callback = params.getString("callback");
            String product_id = params.getString("product_id");
            // Three outcomes. Offline, or an id in neither RBAppConstants.kIABCItemsIDs nor
            // kIABNCItemsIDs, shows an alert and sends {"status":false,"error":...} to the
            // supplied callback. Otherwise the purchase starts, and the supplied callback is not
            // used on that path.
            boolean isConnected = false;
            ConnectivityManager cm = (ConnectivityManager)redBitActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline; a connection still being set up counts as online.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork!=null)
                isConnected = activeNetwork.isConnectedOrConnecting();
            if(!isConnected)
            {
                redBitActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RBUtils.displayAlert(redBitActivity.getActivity(),"Warning","Internet connection not available");
                    }
                });
                try {
                    JSONObject message = new JSONObject();
                    message.put("status", false);
                    message.put("error", "Internet connection not available");
                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    RBUtils.debugLog("RedBitFWProxy: "+e.getMessage());
                }
            }
            else if ( !Arrays.asList(RBAppConstants.kIABCItemsIDs).contains(product_id) && !Arrays.asList(RBAppConstants.kIABNCItemsIDs).contains(product_id) ) {
                redBitActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RBUtils.displayAlert(redBitActivity.getActivity(),"Warning","Product not available");
                    }
                });
                try {
                    JSONObject message = new JSONObject();
                    message.put("status", false);
                    message.put("error", "Product not available");
                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    RBUtils.debugLog("RedBitFWProxy::buyProduct "+e.getMessage());
                }
            }
            else {
                RBIABManager.getInstance(redBitActivity.getActivity()).buyProduct(product_id);
            }
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy:: "+e.getMessage());
        }
    }
    public void retrieveProducts(JSONObject params) {

        try {
            // The callback name is held by OnProductsRetrievedListenerCallback, which answers once
            // the billing manager reports the product list.
            String callback = params.getString("callback");
            RBIABManager.getInstance(redBitActivity.getActivity()).retrieveProducts(new OnProductsRetrievedListenerCallback(callback));
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy:: "+e.getMessage());
        }

    }
    public void restoreProducts(JSONObject params) {
        RBUtils.debugLog("RedBitFWProxy: restoreProducts");
        // Offline gives an alert and status false with an error. Online, the restore is started
        // and status true is sent as soon as restoreProducts returns, so true only means the
        // request was made; this callback reports no restore result.
        boolean isConnected = false;
        try {
            String callback = params.getString("callback");
            RBUtils.debugLog("RedBitFWProxy: restoreProducts callback "+callback);
            ConnectivityManager cm = (ConnectivityManager)redBitActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork!=null)
                isConnected = activeNetwork.isConnectedOrConnecting();
            if(!isConnected)
            {
                redBitActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RBUtils.displayAlert(redBitActivity.getActivity(),"Warning","Internet connection not available");
                    }
                });
                try {
                    JSONObject message = new JSONObject();
                    message.put("status", false);
                    message.put("error", "Internet connection not available");
                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    RBUtils.debugLog("RedBitFWProxy: "+e.getMessage());
                }
            }
            else
            {
                RBIABManager.getInstance(redBitActivity.getActivity()).restoreProducts();
                try {
                    JSONObject message = new JSONObject();
                    message.put("status", true);
                    Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
                } catch (JSONException e) {
                    RBUtils.debugLog("RedBitFWProxy: "+e.getMessage());
                }
            }
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy:: "+e.getMessage());
        }
    }
    public void finishTransaction(JSONObject params)
    {
        try {
            // The id is passed through unchanged; productPurchasedReceiver hands native a value
            // under the same "transaction_id" key.
            String transaction_id = params.getString("transaction_id");
            RBIABManager.getInstance(redBitActivity.getActivity()).finishTransaction(transaction_id);
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy:: " + e.getMessage());
        }
    }

    /*
    GOOGLE ANALYTICS
     */
    public void trackEvent(JSONObject params){
        try {
            // "category" and "action" are required. A label is set only when present and
            // non-empty, and "value" must read as a long: a non-numeric value throws and the whole
            // event is dropped. For example, {"category":"ui","action":"tap","value":3} sends one
            // event with value 3 and no label.
            RedBitApp application = (RedBitApp) redBitActivity.getActivity().getApplication();
            String category = params.getString("category");
            String action = params.getString("action");
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);
            if(params.has("label") && !params.getString("label").isEmpty()){
                eventBuilder.setLabel(params.getString("label"));
            }
            if(params.has("value")){
                eventBuilder.setValue(params.getLong("value"));
            }
            Tracker t = application.getGlobalTracker();
            t.send(eventBuilder.build());
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy" + e.getMessage());
        }
    }
    /*
    SHARE
     */
    public void shareReceiver(JSONObject params)
    {
        try {
            // Both keys are required; the share runs on the UI thread with the captured text.
            final String message = params.getString("message");
            final String title = params.getString("title");
            redBitActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RBUtils.share(redBitActivity.getActivity(), message,title);
                }
            });
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::shareReceiver" + e.getMessage());
        }
    }

    public void setScreenViewName(JSONObject params){
        RBUtils.debugLog("RedBitFWProxy::setScreenViewName");
        try {
            // The name is stored first and the screen view sent after it; a missing "name" key
            // skips both.
            String screenName = params.getString("name");
            RBActivityManager.getInstance().setGAScreenName(screenName);
            RBActivityManager.getInstance().sendGAScreenView();
        } catch (JSONException e) {
            RBUtils.debugLog("RedBitFWProxy::setScreenViewName"+e.getMessage());
        }
    }

    /*
    BROADCAST RECEIVERS
     */
    private BroadcastReceiver adMobBannerLoadReceiver = new BroadcastReceiver(){
        // Each receiver turns one local broadcast into one native callback with a fixed name,
        // queued on the GL thread, and these names are the contract native code listens for. This
        // one also reads the current banner height from RBAdMobManager and sends it under "h".
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                JSONObject message = new JSONObject();
                double h = RBAdMobManager.getInstance(context).getBannerHPoints();
                message.put("h", h);
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("bannerLoadCallback",message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::adMobBannerLoadReceiver " + e.getMessage());
            }
        }
    };
    private BroadcastReceiver adMobBannerLoadFailReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // This receiver and several below send an empty {}, so only the callback name carries
            // the meaning.
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("bannerLoadFailCallback",message));
        }
    };
    private BroadcastReceiver adMobInterstitialLoadReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("interstitialLoadCallback",message));
        }
    };
    private BroadcastReceiver didHideBannerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("didHideBannerCallback",message));
        }
    };
    private BroadcastReceiver willShowBannerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                JSONObject message = new JSONObject();
                // Same height read as the banner-load receiver, so native gets the height together
                // with the will-show notice.
                double h = RBAdMobManager.getInstance(context).getBannerHPoints();
                message.put("h", h);
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("willShowBannerCallback",message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::willShowBannerReceiver " + e.getMessage());
            }
        }
    };
    private BroadcastReceiver didShowBannerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("didShowBannerCallback",message));
        }
    };
    private BroadcastReceiver didHideInterstitialReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("didHideInterstitialCallback",message));
        }
    };
    private BroadcastReceiver failedTransactionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are not read: every failure reaches native as status false with
            // an empty product_id.
            try {
                JSONObject message = new JSONObject();
                message.put("status", false);
                message.put("product_id", "");
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("failedTransactionCallback",message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::failedTransactionReceiver" + e.getMessage());
            }
        }
    };
    private BroadcastReceiver productPurchasedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each field is read as a string extra. A missing extra, or one stored as another
            // type, reads as null, and JSONObject.put with null removes the key, so that field is
            // left out of the message rather than set to null.
            try {
                JSONObject message = new JSONObject();
                message.put("product_id",intent.getExtras().getString("product_id"));
                message.put("transaction_id", intent.getExtras().getString("transaction_id"));
                message.put("timestamp", intent.getExtras().getString("timestamp"));
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("productPurchasedCallback",message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::productPurchasedReceiver" + e.getMessage());
            }
        }
    };
    private BroadcastReceiver willResumeTransactionReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so this alert is shown directly
            // without runOnUiThread. Native then gets status false with an empty product_id.
            RBUtils.displayAlert(redBitActivity.getActivity(),"No Internet Connection","You will receive your purchase as soon as you are online");
            try {
                JSONObject message = new JSONObject();
                message.put("status", false);
                message.put("product_id", "");
                Cocos2dxHelper.runOnGLThread(new CocosRunnable("transactionWillResumeCallback",message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::willResumeTransactionReceiver" + e.getMessage());
            }
        }
    };
    private BroadcastReceiver unityAdsFetchCompletedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchCompletedCallback",message));
        }
    };
    private BroadcastReceiver unityAdsFetchFailedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsFetchFailedCallback",message));
        }
    };
    private BroadcastReceiver unityAdsRewardReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            try {
                // A reward extra missing from the intent defaults to 50.0. The callback is sent
                // even if the put fails, and then it carries {}.
                message.put("reward",intent.getFloatExtra("reward",50.f));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::unityAdsRewardReceiver" + e.getMessage());
            }
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsRewardCallback",message));
        }
    };
    private BroadcastReceiver unityAdsDidHideReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            JSONObject message = new JSONObject();
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("unityAdsDidHideCallback",message));
        }
    };

    private BroadcastReceiver localPlayerScoreRetrievedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent) {
            // Missing extras default to status false and score 0, and a null leaderboardId leaves
            // that key out. The message is sent even when a put fails.
            RBUtils.debugLog("Local player score retrieved: " + intent.getLongExtra("score", 0));
            JSONObject message = new JSONObject();
            try {
                message.put("status", intent.getBooleanExtra("status",false));
                message.put("score",intent.getLongExtra("score", 0));
                message.put("leaderboardId",intent.getStringExtra("leaderboardId"));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy::localPlayerScoreRetrievedReceiver" + e.getMessage());
            }
            Cocos2dxHelper.runOnGLThread(new CocosRunnable("didGetMyScore",message));
        }
    };

    /**
     * Remembers the callback name from retrieveProducts and answers it once. On success each
     * SkuDetails becomes an object with title, id (the SKU), price (the store's display text),
     * price_value and currency. On failure only status false is sent.
     */
    private class OnProductsRetrievedListenerCallback implements RBIABManager.OnProductsRetrievedListener {
        private String callback;
        public OnProductsRetrievedListenerCallback(String c)
        {
            callback = c;
        }

        @Override
        public void onProductsRetrieved(boolean status, ArrayList<SkuDetails> products) {
            try {
                JSONObject message = new JSONObject();
                if(status)
                {
                    message.put("status",true);
                    JSONArray productsArray = new JSONArray();
                    for(SkuDetails s : products)
                    {
                        JSONObject o = new JSONObject();
                        o.put("title",s.getTitle());
                        o.put("id",s.getSku());
                        o.put("price",s.getPrice());
                        o.put("price_value",s.getPriceValue());
                        o.put("currency",s.getCurrencyCode());
                        productsArray.put(o);
                    }
                    message.put("products", productsArray);
                }
                else
                {
                    message.put("status", false);
                }
                Cocos2dxHelper.runOnGLThread(new CocosRunnable(callback, message));
            } catch (JSONException e) {
                RBUtils.debugLog("RedBitFWProxy:: "+e.getMessage());
            }
        }
    }

    /**
     * Every reply to native in this class goes through here. runOnGLThread queues it, and when it
     * runs on the GL thread AndroidNDKHelper sends the message under the callback name. The
     * message is built on the posting thread and read later, so the callers here do not touch it
     * after queuing.
     */
    private class CocosRunnable implements Runnable
    {
        private JSONObject params; private String callback;
        public CocosRunnable(String cb,JSONObject param)
        {
            params = param; callback = cb;
        }
        @Override
        public void run() {
            AndroidNDKHelper.SendMessageWithParameters(callback,params);
        }
    }
}
