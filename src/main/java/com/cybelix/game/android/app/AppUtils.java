/*
 * Answers the game's questions about the device and this app through static getters, each asking
 * the matching system service or Build field on the spot, and opens the browser, the store page or
 * other apps with intents. Those intents all pass through the private startActivity, which adds
 * FLAG_ACTIVITY_NEW_TASK and logs a missing handler instead of throwing. Methods that take no
 * Context but need one use AppContext, so they need the Application to have been created.
 */
package com.cybelix.game.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import java.util.Locale;

/**
 * Facts about the device and this app, and the intents that open other apps. Where the system
 * refuses an answer (no permission, no SIM, no Wi-Fi) the getters answer "" rather than throw.
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();
    private static final long VIBRATE_MILLIS = 300;

    public static void keepScreenOn(final Activity activity, final boolean on) {
        // Window flags belong to the UI thread, so the change is handed to UIThread.run; the
        // parameters are final so the Runnable can capture them.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** The ANDROID_ID, or "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The SIM's IMSI, or "" without a SIM or without the permission to read it. */
    public static String getSIMIMSI() {
        try {
            // getSubscriberId throws SecurityException without the phone-state permission and
            // answers null without a SIM; both become "".
            String imsi = getTelephonyManager().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            Log.e(TAG, "no IMSI: " + e);
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName is null when the manifest sets none, which also answers "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /** Free bytes of the data partition that this app may use. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The long getters keep the product from overflowing: 1,000,000 free blocks of 4096 bytes
        // are 4,096,000,000 bytes, beyond the int range.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Size in bytes of the data partition. */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Memory that this process has in use, in bytes: its Java heap plus its native heap. */
    public static long getProcessUsedMemory(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory minus freeMemory is the Java heap in use; the native heap's allocated bytes
        // are added on top.
        return runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate(long) is deprecated on newer Android, hence the suppression; it runs for
        // VIBRATE_MILLIS, 300 ms.
        vibrator.vibrate(VIBRATE_MILLIS);
    }

    public static void openBrowser(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The type of the active network ("WIFI", "MOBILE", ...), or "" when offline. */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo answers null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /** The mobile network operator's name, or "" without one. */
    public static String getOperatorName() {
        String name = getTelephonyManager().getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The Wi-Fi IPv4 address as a.b.c.d, or "" without Wi-Fi. */
    public static String getIpAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        // Wi-Fi that is off or unreadable (null info) and an address of 0 both answer "".
        if (ip == 0) {
            return "";
        }
        // The int holds the lowest octet in its lowest byte: 0x0101A8C0 prints as 192.168.1.1.
        // Masking with 0xff drops the sign bits that >> copies in when the top octet is 128 or
        // more.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff,
                (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The Wi-Fi MAC address, or "" without Wi-Fi. */
    public static String getLocalMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppPageInMarket(String pkgName) {
        // A market: URI goes to whatever app handles it; with none, startActivity logs and nothing
        // opens.
        startActivity(AppContext.getInstance(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
    }

    /** Starts the app's launch activity; nothing happens when the package has none. */
    public static void startRunAnotherApp(String pkgName) {
        Context context = AppContext.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // Null when the package isn't installed or has no launcher activity.
        if (intent == null) {
            Log.e(TAG, "no launch intent for " + pkgName);
            return;
        }
        startActivity(context, intent);
    }

    /** "pad" on a large or extra large screen, else "phone". */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The masked size codes rise from small through normal and large to extra large, so >=
        // LARGE catches both big sizes; an undefined size (0) counts as phone.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager() {
        // Uses AppContext rather than a caller's Context, so it needs the Application to exist.
        return (TelephonyManager) AppContext.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo getWifiInfo(Context context) {
        // Taken from the application context so the system service does not keep a passed Activity
        // alive.
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        try {
            // Disabled Wi-Fi gives null rather than the last connection's info; a missing
            // permission throws SecurityException, which also gives null.
            return wm.isWifiEnabled() ? wm.getConnectionInfo() : null;
        } catch (SecurityException e) {
            Log.e(TAG, "no Wi-Fi info: " + e);
            return null;
        }
    }

    private static void startActivity(Context context, Intent intent) {
        // Needed because callers pass the Application context, and starting an activity from a
        // non-Activity context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent + ": " + e);
        }
    }
}
