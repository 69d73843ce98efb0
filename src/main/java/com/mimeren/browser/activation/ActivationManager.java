/*
 * Runs the report on its own thread, named after the tag, so activateAsync returns at once. It
 * checks the active network, makes one or two POST attempts, and passes the outcome to the
 * listener on the UI thread. Each attempt builds the form body from device, channel, package and
 * version values. It sends that body to the server address read from the shared settings, and
 * reads only the status code. An exception while building or sending the request becomes false
 * rather than reaching the caller.
 */
package com.mimeren.browser.activation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.cybelix.game.android.app.AppUtils;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.utils.UIThread;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports this install's activation to the activation server in the settings: a form POST of
 * device_id, channel_id, package_name and version; any 2xx answer is a success.
 */
public class ActivationManager {

    private static final String TAG = "ActivationManager";
    /**
     * The pause before the single retry; SystemClock.sleep ignores interrupts, so the thread
     * always waits the full second.
     */
    private static final long RETRY_DELAY_MS = 1000;

    /** Told on the UI thread whether the activation was reported. */
    public interface ActivationListener {
        void onActivationResult(boolean success);
    }

    /**
     * @param debugLog logs each step
     * @param wifiOnly reports only over Wi-Fi, else fails at once
     * @param retryOnce tries once more, a second later, after a failure
     */
    @SuppressWarnings("deprecation")
    public static void activateAsync(final Context context, final String channelId,
            final boolean debugLog, final boolean wifiOnly, final boolean retryOnce,
            final ActivationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when the Wi-Fi check fails, so the listener is still called once,
                // with false.
                boolean success = false;
                NetworkInfo network = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // A null active network also counts as not being on Wi-Fi.
                if (wifiOnly && (network == null
                        || network.getType() != ConnectivityManager.TYPE_WIFI)) {
                    Log.e(TAG, "not on Wi-Fi, activation not sent");
                } else {
                    success = post(context, channelId, debugLog);
                    if (!success && retryOnce) {
                        SystemClock.sleep(RETRY_DELAY_MS);
                        success = post(context, channelId, debugLog);
                    }
                }
                // A final copy is needed because success is reassigned above and the anonymous
                // Runnable can only capture a final value.
                final boolean result = success;
                UIThread.run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActivationResult(result);
                    }
                });
            }
        }, TAG).start();
    }

    private static boolean post(Context context, String channelId, boolean debugLog) {
        HttpURLConnection connection = null;
        try {
            // URLEncoder throws on a null value, which the catch turns into false; a channel of "a
            // b" is sent as channel_id=a+b.
            String body = "device_id=" + encode(AppUtils.getDeviceId(context))
                    + "&channel_id=" + encode(channelId)
                    + "&package_name=" + encode(context.getPackageName())
                    + "&version=" + encode(AppUtils.getVersionName(context));
            // Read again on every attempt, so the retry uses whatever server address the settings
            // hold at that moment.
            String server = CommonSettings.getSharedInstance().getActivationServer();
            if (debugLog) {
                Log.d(TAG, "POST " + server + " " + body);
            }
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (debugLog) {
                Log.d(TAG, "answer " + code);
            }
            // Integer division keeps only the hundreds digit: 204/100 is 2, so true; 302/100 is 3,
            // so false.
            return code / 100 == 2;
        } catch (Exception e) {
            Log.e(TAG, "activation failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Declared as throwing Exception so that post's single catch handles an encoding failure in
     * the same way as a network failure.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
