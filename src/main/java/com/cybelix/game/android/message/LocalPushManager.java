package com.cybelix.game.android.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.hgmjqyj.R;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import java.util.Calendar;

/**
 * The game's local notifications: the static methods set an alarm, and this receiver (registered
 * in the manifest) posts the notification when it fires. A notification with the same title and
 * content replaces the one set before.
 */
public class LocalPushManager extends BroadcastReceiver {

    private static final String TAG = LocalPushManager.class.getSimpleName();
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String CHANNEL_ID = "game_notification";
    /**
     * 86,400,000 ms, the interval between firings of a daily alarm.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** One notification delayMs from now. */
    public static void startLocalPushForceEx(Context context, String title, String content,
            int delayMs) {
        // delayMs is an int, so the delay is at most 2,147,483,647 ms, about 24.8 days. The sum is
        // a long because currentTimeMillis() is.
        schedule(context, title, content, System.currentTimeMillis() + delayMs, false);
    }

    /** At the first moment from now (from tomorrow when forceNextDay) within [startHour, endHour). */
    public static void startLocalPushForceEx(Context context, String title, String content,
            int startHour, int endHour, boolean isRepeat, boolean forceNextDay) {
        // forceNextDay starts at 00:00 tomorrow, so a window still open today is skipped.
        long from = forceNextDay ? startOfDay(1) : System.currentTimeMillis();
        schedule(context, title, content, windowTime(from, startHour, endHour), isRepeat);
    }

    /** At the first moment from now + delayMs within [startHour, endHour). */
    public static void startLocalPushForceEx(Context context, String title, String content,
            int startHour, int endHour, boolean isRepeat, int delayMs) {
        long from = System.currentTimeMillis() + delayMs;
        schedule(context, title, content, windowTime(from, startHour, endHour), isRepeat);
    }

    /**
     * At the first moment within [startHour, endHour) from the start of the day days ahead, or
     * from now if that is later.
     */
    public static void startLocalPushForceExDelayDays(Context context, String title,
            String content, int startHour, int endHour, boolean isRepeat, int days) {
        // With days 0, today's 00:00 is already past, so now wins and the time is the same as with
        // no delay.
        long from = Math.max(startOfDay(days), System.currentTimeMillis());
        schedule(context, title, content, windowTime(from, startHour, endHour), isRepeat);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras were set by schedule(); the same pair gives the same notification id there.
        showNotification(context, intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT));
    }

    /** Posts a notification that opens the game when tapped; also used for push messages. */
    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26. Creating the same channel id again leaves the existing
            // channel as it is, so this runs on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "游戏通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, GameActivityBase.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags()));
        // The id comes from title and content, so posting the same pair again replaces the shown
        // notification.
        manager.notify(id(title, content), builder.getNotification());
    }

    /** Android 13 shows notifications only once the user allowed them: asks when it may. */
    public static void askNotificationPermission(final Context context) {
        // POST_NOTIFICATIONS is a runtime permission from API 33. requestPermissions needs an
        // Activity, so other contexts ask nothing.
        if (Build.VERSION.SDK_INT >= 33 && context instanceof Activity
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            // Posted to the main thread, because schedule() may run on any thread.
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).requestPermissions(
                            new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
                }
            });
        }
    }

    private static void schedule(Context context, String title, String content, long time,
            boolean isRepeat) {
        // Asked before scheduling, so the alarm's notification can show once it fires.
        askNotificationPermission(context);
        Intent intent = new Intent(context, LocalPushManager.class)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content);
        // The same title and content give the same request code and intent, so this alarm replaces
        // the one set before. FLAG_UPDATE_CURRENT updates the extras.
        PendingIntent operation = PendingIntent.getBroadcast(context, id(title, content), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | flags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            // The first firing is at time, then every DAY_MILLIS after it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, DAY_MILLIS, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
        // %<tT formats the same time argument again, giving the date then the time.
        Log.d(TAG, "notification \"%s\" at %tF %<tT%s", title, time, isRepeat ? ", daily" : "");
    }

    /** from itself when its hour lies in [startHour, endHour), else the next start of the window. */
    private static long windowTime(long from, int startHour, int endHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        // The hour is in the device's default time zone.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= startHour && hour < endHour) {
            return from;
        }
        if (hour >= endHour) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return atHour(calendar, startHour);
    }

    /** 00:00 of the day that lies days ahead of today. */
    private static long startOfDay(int days) {
        Calendar calendar = Calendar.getInstance();
        // add() rolls over into the next month or year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return atHour(calendar, 0);
    }

    private static long atHour(Calendar calendar, int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static int id(String title, String content) {
        // The "\n" keeps ("a", "bc") and ("ab", "c") apart. A null title or content joins as
        // "null".
        return (title + "\n" + content).hashCode();
    }

    private static int flags() {
        // FLAG_IMMUTABLE exists from API 23; on Android 12 and later, a PendingIntent must state
        // its mutability.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
