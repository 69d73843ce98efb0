/*
 * Static entry points through which callers reach Android features. Each method gets the running
 * activity from GameActivityBase.getInstance() and either acts at once on the calling thread or
 * posts its work to the UI thread through UIThread. The calls cover image picking, activation,
 * file transfer, local notifications gated by the push_notification_enable config value, web
 * dialogs, email, phone calls, APK downloads, the clipboard and exit. Register, launch, login and
 * logout events are passed on by reflection to provider classes named in PaymentSetting. A static
 * string map keeps key/value pairs for later reads.
 */
package com.cybelix.game.android.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mimeren.browser.activation.ActivationManager;
import com.mimeren.eshore.message.PushNotificationManager;
import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.message.LocalPushManager;
import com.cybelix.game.android.ui.AnnouncementWebView;
import com.cybelix.game.android.ui.CommonWebDialog;
import com.cybelix.game.android.ui.WebDialog;
import com.cybelix.game.android.utils.NetworkUtil;
import com.cybelix.game.android.utils.UIThread;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ClientBaseJavaExports {

    /**
     * Shared by setJsValue and getJsValues; a later put with the same key replaces the earlier
     * value.
     */
    private static final Map<String, String> jsMap = new HashMap<String, String>();

    public static void onSelectImageFile() {
        // Compares the main looper's thread id with the current one; off the main thread the
        // dialog call is posted, while on it the dialog opens at once with no extra post.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            UIThread.run(new Runnable() {

                @Override
                public void run() {
                    GameActivityBase.getInstance().showSelectImageDialog();
                }

            });
        } else {
            GameActivityBase.getInstance().showSelectImageDialog();
        }
    }

    public static void unstallWatcherStart(final String url) {
        // The watcher start is deferred by 2000 ms on the UI thread rather than run at once.
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                GameActivityBase.getInstance().uninstallWatcherStart(url);
            }
        }, 2000);
    }

    public static void completeActivation() {
        // When the listener reports that activation should be skipped, nothing is posted;
        // otherwise activation runs asynchronously with the configured channel id and reports back
        // to the same listener.
        if (!GameActivationListener.getInstance().shouldSkipActivation()) {
            UIThread.run(new Runnable() {
                @Override
                public void run() {
                    ActivationManager.activateAsync(AppContext.getInstance(),
                            CommonSettings.getSharedInstance().getChannelId(),
                            false, false, true,
                            GameActivationListener.getInstance());
                }
            });
        }
    }

    public static boolean uploadFile(String path, String url) {
        return NetworkUtil.uploadFile(path, url);
    }

    public static boolean downloadFile(String url, String saveTo) {
        return NetworkUtil.downloadFile(url, saveTo);
    }

    public static void onSettingsChanged(String key, boolean value) {
        // "KeepScreenOn" must match exactly, but the push key is compared ignoring case; any other
        // key is ignored.
        if ("KeepScreenOn".equals(key)) {
            AppUtils.keepScreenOn(GameActivityBase.getInstance(), value);
        } else if ("push_notification_enable".equalsIgnoreCase(key)) {
            if (value) {
                PushNotificationManager.start(
                        GameActivityBase.getInstance(), true, null);
            } else {
                PushNotificationManager.stop(GameActivityBase.getInstance());
            }
        }

    }

    public static void sendNotification(String title, String content,
            int delayTimeInMilsec) {
        AppConfig conf = AppConfig.getInstance();
        Context thisContext = GameActivityBase.getInstance();
        String notifyTitle;
        // Each sendNotification variant uses the app name when the title is null or empty, and
        // schedules only if push_notification_enable is true, which is the default when the key is
        // unset.
        if (TextUtils.isEmpty(title)) {
            notifyTitle = AppUtils.getAppName(thisContext);
        } else {
            notifyTitle = title;
        }

        if (conf.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(thisContext,
                    notifyTitle, content, delayTimeInMilsec);
        }

    }

    /**
     * Same as the delay form, but the schedule comes from an hour window, a repeat flag and
     * forceNextDay.
     */
    public static void sendNotification(String title, String content,
            int startHour, int endHour, boolean isRepeat, boolean forceNextDay) {
        AppConfig conf = AppConfig.getInstance();
        Context thisContext = GameActivityBase.getInstance();
        String notifyTitle;
        if (TextUtils.isEmpty(title)) {
            notifyTitle = AppUtils.getAppName(thisContext);
        } else {
            notifyTitle = title;
        }

        if (conf.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(thisContext,
                    notifyTitle, content, startHour, endHour, isRepeat,
                    forceNextDay);
        }
    }

    /**
     * Hour-window form that also takes a delay in milliseconds instead of forceNextDay.
     */
    public static void sendNotification(String title, String content,
            int startHour, int endHour, boolean isRepeat, int delayTimeInMilsec) {
        AppConfig conf = AppConfig.getInstance();
        Context thisContext = GameActivityBase.getInstance();
        String notifyTitle;
        if (TextUtils.isEmpty(title)) {
            notifyTitle = AppUtils.getAppName(thisContext);
        } else {
            notifyTitle = title;
        }

        if (conf.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceEx(thisContext,
                    notifyTitle, content, startHour, endHour, isRepeat,
                    delayTimeInMilsec);
        }
    }

    /**
     * Hour-window form whose delay is counted in days and passed to the DelayDays scheduler.
     */
    public static void sendNotificationDelayDays(String title, String content,
            int startHour, int endHour, boolean isRepeat, int delayTimeByDays) {
        AppConfig conf = AppConfig.getInstance();
        Context thisContext = GameActivityBase.getInstance();
        String notifyTitle;
        if (TextUtils.isEmpty(title)) {
            notifyTitle = AppUtils.getAppName(thisContext);
        } else {
            notifyTitle = title;
        }

        if (conf.getValue("push_notification_enable", true)) {
            LocalPushManager.startLocalPushForceExDelayDays(thisContext,
                    notifyTitle, content, startHour, endHour, isRepeat,
                    delayTimeByDays);
        }
    }

    public static StartupOptions getStartupOptions() {
        // Builds a new options object on each call, filled only with the game server address and
        // port.
        StartupOptions options = new StartupOptions();
        CommonSettings appSettings = CommonSettings.getSharedInstance();
        options.serverAddress = appSettings.getGameServerAddress();
        options.serverPort = appSettings.getGameServerPort();

        return options;
    }

    public static void showWebviewBroad(String url) {
        // Passes a null layout file to the two-argument form.
        showWebviewBroad(url, null);
    }

    public static void showWebviewBroad(final String url, final String layoutFile) {
        UIThread.run(new Runnable() {

            @Override
            public void run() {
                Context context = GameActivityBase.getInstance();
                if (NetworkUtil.isConnected(context)) {
                    // The dialog theme is looked up by resource name at run time; Android's
                    // getIdentifier returns 0 when no such style exists.
                    int theme = context.getResources().getIdentifier(
                            "Transparent_Dialog", "style",
                            context.getPackageName());
                    // A new WebDialog is built for each call, unlike the announcement and common
                    // views, which come from getInstance.
                    WebDialog dialog = new WebDialog(context, theme);
                    dialog.setRequestUrl(url);
                    dialog.setLayoutFile(layoutFile);
                    dialog.show();
                } else {
                    // Without a connection no dialog is built; only a short toast is shown.
                    Toast.makeText(context, "抱歉，当前无网络连接", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public static void showAnnouncementWebView(final String url,
            final String layoutFile) {
        UIThread.run(new Runnable() {

            @Override
            public void run() {
                Context context = GameActivityBase.getInstance();
                if (NetworkUtil.isConnected(context)) {
                    // Comes from getInstance, so url and layout set here apply to the instance
                    // that destroyAnnouncementWebView later tears down.
                    AnnouncementWebView webView = AnnouncementWebView
                            .getInstance(GameActivityBase.getInstance());
                    webView.setRequestUrl(url);
                    webView.setLayoutFile(layoutFile);
                    webView.showAnnouncement();
                } else {
                    Toast.makeText(context, "抱歉，当前无网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    
    public static void showCommonWebviewBroad(final String url, final float perX,
            final float perY, final float perWidth, final float perHeight) {
        UIThread.run(new Runnable() {

            @Override
            public void run() {
                Context context = GameActivityBase.getInstance();
                if (NetworkUtil.isConnected(context)) {
                    CommonWebDialog dialog = CommonWebDialog.getInstance(context);
                    dialog.setRequestUrl(url);
                    // perX/perY and perWidth/perHeight are handed on unchanged to setPosition and
                    // setSize.
                    dialog.setPosition(perX, perY);
                    dialog.setSize(perWidth, perHeight);
                    dialog.show();
                } else {
                    Toast.makeText(context, "抱歉，当前无网络连接", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }
    
    public static void destroyCommonWebviewBroad() {
        // Runs on the calling thread, not posted to the UI thread.
        CommonWebDialog.removeWebDialog();
    }

    public static void destroyAnnouncementWebView() {
        AnnouncementWebView.getInstance(GameActivityBase.getInstance())
                .destroyAnnouncement();
    }

    @SuppressWarnings("deprecation")
    public static final void sendEmail(final String emailAddress,
            final String subject, final String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The address is appended to a mailto: URI; ACTION_SENDTO with a chooser lets the user
        // pick a mail app.
        sendIntent.setData(Uri.parse("mailto:" + emailAddress));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            GameActivityBase.getInstance().startActivity(
                    Intent.createChooser(sendIntent, null));
        } catch (ActivityNotFoundException e) {
        }
    }

    //退出游戏
    public static void exitgame(){
        // onDestroy is called directly first; finish is posted to the UI thread, and the process
        // is killed 100 ms later so finish can run before it.
        GameActivityBase.getInstance().onDestroy();
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                GameActivityBase.getInstance().finish();
                UIThread.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 100);
            }
        });
    	
    }

    public static int downloadApk(String url){
    	Context context = GameActivityBase.getInstance();
    	// The downloader's result is cast to int; this is the id that getApkDownloadStatusWithId
    	// takes back.
    	return (int) ApkDownloader.downloadApk(context, url);
    }

    public static int getApkDownloadStatusWithId(int id){
    	Context context = GameActivityBase.getInstance();
		return ApkDownloader.getApkDownloadStatus(context, id);

    }
    
    public static int getApkDownloadStatusWithUrl(String url){
    	Context context = GameActivityBase.getInstance();
    	// Looks up the download reference for this url, then reads the status for that reference.
    	int referenceId = ApkDownloader.queryDownload(context, url);
    	
    	return ApkDownloader.getApkDownloadStatus(context, referenceId);
    }
    
    public static void copyToSystemClipboard(final String text) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                CopyToSystemClipboard.copyToClipboard(text);
            }
        });
    }

    public static void callAPhone(String phone_num){
    	Context context = GameActivityBase.getInstance();
		// ACTION_CALL dials at once, which needs the CALL_PHONE permission; without it
		// startActivity throws SecurityException, which is caught and printed.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone_num));
		try {
			context.startActivity(intent);
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
    }

    /**
     * process callback of new gamer
     */
    public static void registerNewGamer() {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread like the other lifecycle hooks; each passes a class-name
                // key and a method name, here onRegisterClassName and onRegister.
                callSEOMethod("onRegisterClassName", "onRegister");
            }
        });
    }

    public static void launchApp() {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                callSEOMethod("onLaunchClassName", "onLaunch");
            }
        });
    }

    public static void loginServerSuccess() {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                callSEOMethod("onLoginClassName", "onLogin");
            }
        });

    }
    
    public static void logoutApp() {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                callSEOMethod("onLogoutClassName", "onLogout");
            }
        });

    }

    /**
     * save key/value on js map list
     * @param key 
     * @param value 
     */
    public static void setJsValue(String key, String value) {
        // Keys are stored as given; HashMap allows a null key and null values.
        jsMap.put(key, value);
    }

    public static Map<String, String> getJsValues() {
        // Returns the live map rather than a copy, so callers see later setJsValue writes and
        // their own changes reach the map.
        return jsMap;
    }

    /**
     * invoke method by reflect
     * 
     * @param classNameKey name of classNameKey
     * @param methodName name of method
     */
    private static void callSEOMethod(String classNameKey, String methodName) {

        // Each provider id in the kit list is tried in turn.
        int[] kitProviders = CommonSettings.getSharedInstance()
                .getProvidersKit();

        for (int provider : kitProviders) {
            // For example, key onLoginClassName with a provider id gives the class name configured
            // for that provider; a null or empty name skips the provider.
            String className = PaymentSetting
                    .getSharedInstance()
                    .getClassNameByProvider(provider, classNameKey);

            if (!TextUtils.isEmpty(className)) {
                try {

                    Class<?> providerClass = Class.forName(className);
                    // getMethod finds only a public method with no parameters, and invoke(null)
                    // needs it to be static.
                    Method method = providerClass.getMethod(methodName);
                    method.invoke(null);

                } catch (Exception e) {
                    // A missing class or method, or an exception thrown inside the method, is
                    // printed and the loop goes on to the next provider.
                    e.printStackTrace();
                }
            }
        }
    }

}
