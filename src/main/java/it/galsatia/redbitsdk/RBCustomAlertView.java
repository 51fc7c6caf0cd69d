/*
 * Fetches a popup description from a server for the running app version and shows it as an
 * AlertDialog whose buttons can open a URL in a browser. getInstance returns one shared object and
 * swaps in the latest Context. init starts a LoadPopupDataTask at most every 300 seconds, and only
 * when no earlier task is still running. The task downloads and parses JSON in the background,
 * then stores it in popupData and calls displayAlertViewIfNeeded. That method applies the one-time
 * rule kept in default SharedPreferences and uses popupDisplayed to avoid stacking dialogs.
 */
package it.galsatia.redbitsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RBCustomAlertView {

    /**
     * Replaced on every getInstance call, so dialogs, preferences and browser launches use
     * whichever Context was passed last.
     */
    private Context context;

    /**
     * Epoch seconds of the last reply with a non-empty status; 0 means none yet, so the first init
     * always passes the 300-second check.
     */
    private long lastRequestDate = 0;
    /**
     * Last parsed server reply; while it is null, init fetches regardless of lastRequestDate.
     */
    private JSONObject popupData;
    /**
     * Set true by a dialog's show listener and false by its dismiss listener; while true,
     * displayAlertViewIfNeeded does nothing.
     */
    private boolean popupDisplayed = false;

    /**
     * Kept so init can refuse to start a second fetch while this one is pending or running.
     */
    private LoadPopupDataTask loadPopupDataTask;

    public static class LoadPopupDataTask extends AsyncTask<RBCustomAlertView, Void, JSONObject> {

        /**
         * Captured in doInBackground so that onPostExecute can write the reply back to the
         * instance that started the task.
         */
        private RBCustomAlertView rbCustomAlertView;

        @Override
        protected JSONObject doInBackground(RBCustomAlertView... params) {
            // Only the first argument is read; init always passes exactly its own instance.
            rbCustomAlertView = params[0];

            Context context = rbCustomAlertView.context;

            // An empty name and a code of 0 are sent when the package lookup fails.
            String versionName = "";
            int verCode = 0;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            try {
                verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The version name and code go into the query so the server can pick a popup for this
            // build.
            String URLString = "http://cloud.gamestudio.example/product/checkver.php?os=AND&n=YOUR_APP_CODE&v=" + versionName + "&vc=" + verCode;

            // Stays null on any network, read or parse failure; onPostExecute treats null as no
            // data.
            JSONObject result = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpGet request = new HttpGet(URLString);
                HttpResponse response = httpclient.execute(request);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;

                // readLine drops line breaks, so the body is joined into one string before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // Releases the client's connections once the whole body has been read.
                httpclient.getConnectionManager().shutdown();
                String jstring = sb.toString();
                RBUtils.debugLog(jstring);

                result = new JSONObject(jstring);
            } catch (Exception e) {
                RBUtils.debugLog("PopupCheckTask: " + e.getMessage());
            }

            return result;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread after doInBackground, which lets displayAlertViewIfNeeded
            // build dialogs directly.
            try {
                if (result != null) {
                    // getString throws if status is missing; the reply is then only logged and
                    // dropped.
                    String status = result.getString("status");
                    // Any non-empty status, not only OK, records the time and replaces popupData,
                    // so an error reply also delays new fetches for 300 seconds;
                    // displayAlertViewIfNeeded checks for OK itself.
                    if (!status.equals("")) {
                        rbCustomAlertView.lastRequestDate = System.currentTimeMillis() /1000;
                        rbCustomAlertView.popupData = result;
                        rbCustomAlertView.displayAlertViewIfNeeded();
                    }
                }
            } catch (JSONException e) {
                RBUtils.debugLog("PopupCheckTask: " + e.getMessage());
            } catch (Exception e) {
                RBUtils.debugLog("PopupCheckTask: " + e.getMessage());
            }
        }

    }

    private RBCustomAlertView(Context context) {
        this.context = context;
    }

    private static RBCustomAlertView mInstance = null;

    /**
     * The first caller's Context builds the instance; every call, including the first, then
     * overwrites context with its own argument.
     */
    public static RBCustomAlertView getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RBCustomAlertView.class) {
                if (mInstance == null) {
                    mInstance = new RBCustomAlertView(context);
                }
            }
        }
        mInstance.context = context;

        return mInstance;
    }

    /**
     * Example: with lastRequestDate 1000 and now 1250 the gap is 250, so a fetch starts only if
     * popupData is still null; at now 1301 the gap is 301, and a fetch starts once any earlier
     * task has FINISHED.
     */
    public void init() {
        long now = System.currentTimeMillis() / 1000;
        boolean canConnect = ((now - lastRequestDate) > 300);

        if (((popupData == null) || canConnect) &&
            ((loadPopupDataTask == null) || loadPopupDataTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            loadPopupDataTask = new LoadPopupDataTask();
            loadPopupDataTask.execute(this);
        }
    }

    /**
     * Expects status OK and a data object holding the string fields STATUS, DATA, ONETIME, OK,
     * CANCEL, DELAY, TITLE, TXT and URL; a missing field or a non-numeric DELAY throws, and the
     * exception is only logged.
     */
    public void displayAlertViewIfNeeded() {
        if (!popupDisplayed && popupData != null) {
            try {
                String status = popupData.getString("status");
                if (status.equals("OK")) {
                    JSONObject data = popupData.getJSONObject("data");

                    String popupStatus = data.getString("STATUS");

                    // Only STATUS "1" enables the popup; any other value leaves everything
                    // unchanged.
                    if (popupStatus.equals("1")) {

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        // DATA of the last popup shown, used as the popup's identity for the
                        // one-time rule; empty when none has been recorded.
                        String lastPopupId = settings.getString("rb_lastPopupId", "");

                        final String date = data.getString("DATA");
                        String oneTime = data.getString("ONETIME");
                        final String ok = data.getString("OK");
                        final String cancel = data.getString("CANCEL");
                        // DELAY holds seconds as text, for example "2.5", which becomes 2500 ms in
                        // postDelayed below.
                        float delay = Float.parseFloat(data.getString("DELAY"));
                        final String title = data.getString("TITLE");
                        final String text = data.getString("TXT");
                        final String url = data.getString("URL");

                        boolean showPopup = false;

                        // An ONETIME other than "1" shows the popup every time; with "1" it shows
                        // only if DATA differs from the saved rb_lastPopupId.
                        if (!oneTime.equals("1")) {
                            showPopup = true;
                        }
                        else if (oneTime.equals("1") && !lastPopupId.equals(date)) {
                            showPopup = true;
                        }

                        if (showPopup) {
                            if (delay > 0) {
                                // Handler() binds to the calling thread's Looper, which is the
                                // main thread when called from onPostExecute; the Runnable builds
                                // the dialog only after the delay has passed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder bld = new AlertDialog.Builder(context);
                                        bld.setTitle(title);
                                        bld.setMessage(text);
                                        // OK "1" adds a positive button that opens URL;
                                        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a
                                        // non-Activity Context.
                                        if (ok.equals("1")) {
                                            bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    // Start the activity
                                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(browserIntent);
                                                }
                                            });
                                        }
                                        // CANCEL "1" adds a negative button that just dismisses.
                                        // Otherwise back and outside touches can't dismiss the
                                        // dialog, and a plain OK button replaces any positive
                                        // button set above.
                                        if (cancel.equals("1")) {
                                            bld.setNegativeButton("CANCEL", null);
                                        } else {
                                            bld.setCancelable(false);
                                            bld.setPositiveButton("OK", null);
                                        }
                                        AlertDialog alert = bld.create();

                                        // Clearing the flag on dismiss lets a later call show a
                                        // popup again.
                                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                popupDisplayed = false;
                                            }
                                        });
                                        // Marks the popup visible. Without a cancel button, the
                                        // positive button's own click listener is replaced, so
                                        // tapping OK opens URL and leaves the dialog open.
                                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialog) {
                                                popupDisplayed = true;
                                                if (!cancel.equals("1")) {
                                                    AlertDialog alert = (AlertDialog) dialog;
                                                    Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            context.startActivity(browserIntent);
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                        // Checked when the delay ends, so if another popup became
                                        // visible in the meantime this one is dropped.
                                        if (!popupDisplayed)
                                            alert.show();
                                    }
                                }, (long)(delay * 1000));

                            }
                            else {
                                // Same dialog as the delayed branch, built and shown at once when
                                // DELAY is 0 or negative.
                                AlertDialog.Builder bld = new AlertDialog.Builder(context);
                                bld.setTitle(title);
                                bld.setMessage(text);
                                if (ok.equals("1")) {
                                    bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            // Start the activity
                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(browserIntent);
                                        }
                                    });
                                }
                                if (cancel.equals("1")) {
                                    bld.setNegativeButton("CANCEL", null);
                                } else {
                                    bld.setCancelable(false);
                                    bld.setPositiveButton("OK", null);
                                }
                                AlertDialog alert = bld.create();

                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        popupDisplayed = false;
                                    }
                                });
                                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        popupDisplayed = true;
                                        // As in the delayed branch, the positive button keeps the
                                        // dialog open and only launches URL.
                                        if (!cancel.equals("1")) {
                                            AlertDialog alert = (AlertDialog) dialog;
                                            Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                            btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(browserIntent);
                                                }
                                            });
                                        }
                                    }
                                });

                                if (!popupDisplayed)
                                    alert.show();
                            }

                            // DATA is saved as soon as the dialog is shown or scheduled, so a
                            // later call with ONETIME "1" and the same DATA skips it.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("rb_lastPopupId", date);
                            editor.commit();
                        }
                    }
                }
            } catch (JSONException e) {
                // Any failure is only logged; nothing is retried until displayAlertViewIfNeeded is
                // called again.
                RBUtils.debugLog("PopupCheckTask: " + e.getMessage());
            } catch (Exception e) {
                RBUtils.debugLog("PopupCheckTask: " + e.getMessage());
            }

        }
    }

}
