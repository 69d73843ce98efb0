/*
 * Robolectric tests of PhoneManager's device queries and actions. They cover identifiers and
 * settings read back from faked system values, vibration controlled by a stored preference,
 * finding and launching other apps through the shadow package manager, and opening URLs. next()
 * pops the next activity intent started on the application, so each check sees the intents in the
 * order they were started.
 */
package com.cybelix.game.android.app;

import static com.cybelix.game.android.app.PhoneManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;

import com.cybelix.game.android.utils.SecurityUtil;
import com.cybelix.game.client.MjFuncJavaExports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneManagerTest {
    Application app = RuntimeEnvironment.getApplication();

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void facts() {
        // A fixed ANDROID_ID makes both the device id and its MD5 push token known in advance.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Registers fake storage stats for the data directory, so the memory-size queries return
        // positive numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        Robolectric.buildActivity(GameActivityBase.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mj://open?room=7"))).setup();
        assertEquals("a1b2", getDeviceId());
        // The push token is expected to be the MD5 of the device id.
        assertEquals(SecurityUtil.md5Hash("a1b2"), getPushDeviceToken());
        assertEquals(Build.MODEL + Build.VERSION.RELEASE, getDeviceModel() + getAndroidVersion());
        // All the settings are compared as one string. The last two filters are empty, which
        // leaves the trailing spaces.
        assertEquals("en 1.0 1 1000 1000 zh_CN 0  ", String.join(" ", getLanguage(),
                getVersionName(), getVersionCode(), getChannelId(), getApkChannelId(),
                getIniLanguage(), "" + getDefaultLanguage(), getShopItemFilter(), getGameFilter()));
        assertEquals("320*470", getResolution());
        assertTrue(getAvailableInternalMemorySize() > 0 && getTotalInternalMemorySize() > 0);
        assertTrue(getProcessUsedMemory() > 0);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE"); // as a device names it
        assertEquals("MOBILE", getNetworkTypeName());
        assertEquals("com.cybelix.game.android.hgmjqyj 麻将 phone",
                getPackageName() + " " + getAppName() + " " + getDeviceType());
        // Repeated calls must give the same GUID.
        assertEquals(getClientGUID(), getClientGUID());
        assertEquals("room=7", getUrlQuery());
        // A second launch without a data URI leaves the query empty.
        Robolectric.buildActivity(GameActivityBase.class).setup();
        assertEquals("", getUrlQuery());
        // what the system refuses (offline, no SIM, no Wi-Fi) gives ""
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", getNetworkTypeName() + getPhoneNumber() + getOperatorName() + getIpAddress());
    }

    @Test
    public void vibrateUnlessDeviceShakeIsOff() {
        // With DeviceShake off in the engine's preference file there must be no vibration; turning
        // it on lets vibrate run.
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("DeviceShake", false).commit();
        PhoneManager.vibrate();
        ShadowVibrator v = shadowOf(app.getSystemService(Vibrator.class));
        assertFalse(v.isVibrating());
        app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("DeviceShake", true).commit();
        PhoneManager.vibrate();
        assertTrue(v.isVibrating());
    }

    @Test
    public void otherApps() {
        Robolectric.buildActivity(GameActivityBase.class).setup();
        // p is installed with a launcher activity and a URL handler, while m is not installed at
        // all.
        String p = "com.other.game", m = "com.missing.game";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = p;
        pm.installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = p;
        ri.activityInfo.name = p + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p), ri);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("othergame://open")), ri);
        // All three checks must pass for the installed package and all three must fail for the
        // missing one.
        assertTrue(canOpenAppByUrl("othergame://open") && isPackageInstalled(p) && MjFuncJavaExports.checkAppIsInstall(p));
        assertFalse(canOpenAppByUrl("missing://open") || isPackageInstalled(m) || MjFuncJavaExports.checkAppIsInstall(m));
        // Launching a missing app starts nothing and shows a toast instead.
        startRunAnotherApp(m);
        MjFuncJavaExports.lanchOtherApp(m);
        assertNull(next());
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        startRunAnotherApp(p);
        // The launcher activity registered above is the one that gets started.
        assertEquals(p + ".Main", next().getComponent().getClassName());
        MjFuncJavaExports.lanchOtherApp(p);
        assertEquals(p + ".Main", next().getComponent().getClassName());
        openAppPageInMarket(m);
        assertEquals("market://details?id=" + m, next().getDataString());
    }

    @Test
    public void openUrlBrowsesOrDownloadsApk() {
        openUrl("https://127.0.0.1/news");
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW + " https://127.0.0.1/news", i.getAction() + " " + i.getDataString());
        openUrl("http://127.0.0.1/mj.apk");
        // A URL ending in .apk is handed to DownloadManager instead of being opened as a page.
        assertNull(next());
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getRequestCount());
    }
}
