package com.mimeren.eshore.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cybelix.game.android.app.AppUtils;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PhoneManager;
import com.cybelix.game.android.message.LocalPushManager;
import com.mimeren.dpaylib.ten.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Push messages: while started, an alarm (registered receiver: this class) fetches this device's
 * messages every 15 minutes, off the UI thread, and posts each as a notification.
 * <p>
 * Format: GET {push_server}?token={device token}; the server answers 200 with a JSON array of the
 * messages that wait for this device and hands each out only once:
 * [{"title": "...", "content": "..."}, ...] ([] when there are none). An empty title shows the
 * app's name.
 */
public class PushNotificationManager extends BroadcastReceiver {

    private static final String TAG = "PushNotificationManager";
    private static final String EXTRA_TOKEN = "token";
    private static final long PERIOD = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Starts fetching: at once when fetchNow, else first after one period. deviceToken names the
     * device to the server; null takes PhoneManager.getPushDeviceToken().
     */
    public static void start(Context context, boolean fetchNow, String deviceToken) {
        // Permission is asked again on every start.
        LocalPushManager.askNotificationPermission(context);
        String token = deviceToken != null ? deviceToken : PhoneManager.getPushDeviceToken();
        // ELAPSED_REALTIME does not wake the device, so a fetch due during sleep waits until the
        // device wakes. Being inexact, the 15 minutes may drift.
        getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + PERIOD, PERIOD, operation(context, token));
        if (fetchNow) {
            fetchAsync(context.getApplicationContext(), token);
        }
    }

    public static void stop(Context context) {
        // Any token finds the same PendingIntent, since extras do not tell intents apart.
        getAlarmManager(context).cancel(operation(context, null));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The token travels in the alarm's intent, so each fetch uses the token from the last
        // start.
        fetchAsync(context.getApplicationContext(), intent.getStringExtra(EXTRA_TOKEN));
    }

    private static void fetchAsync(final Context context, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure ends this round: bad status, bad JSON, or an entry that is not
                    // an object. Messages already shown stay shown, and the server hands each out
                    // only once.
                    JSONArray messages = new JSONArray(fetch(context, token));
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        String title = message.optString("title");
                        LocalPushManager.showNotification(context,
                                TextUtils.isEmpty(title) ? AppUtils.getAppName(context) : title,
                                message.optString("content"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fetching push messages failed: " + e);
                }
            }
        }, TAG).start();
    }

    private static String fetch(Context context, String token) throws Exception {
        // A null token makes URLEncoder.encode throw, and the round is logged as failed.
        Bundle answer = new HttpUtil(context).doGet(CommonSettings.getSharedInstance()
                .getPushServer() + "?token=" + URLEncoder.encode(token, "UTF-8"));
        // No answer at all reads as status 0 and fails here too.
        if (answer.getInt("http_status") != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + answer.getInt("http_status"));
        }
        return new String(answer.getByteArray("http_body"), "UTF-8");
    }

    /** The alarm's PendingIntent; one per app, whatever the token (extras don't tell them apart). */
    private static PendingIntent operation(Context context, String token) {
        Intent intent = new Intent(context, PushNotificationManager.class)
                .putExtra(EXTRA_TOKEN, token);
        // Request code 0 and the same target class make every call the same PendingIntent.
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
