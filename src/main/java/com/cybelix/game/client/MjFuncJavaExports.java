/*
 * Gives static entry points that open web-page dialogs and find or start other installed apps,
 * each using the context from GameActivityBase.getInstance(). The two dialog paths move onto the
 * UI thread, check connectivity, and then either show a short toast or build a themed dialog, give
 * it the URL and optional layout file, and show it. Both app checks ask the PackageManager for a
 * launch intent, so a package counts as present only if it has a launchable activity.
 */
package com.cybelix.game.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.cybelix.game.android.utils.NetworkUtil;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.utils.UIThread;

public class MjFuncJavaExports {
    /**
     * Same as the two-argument form with a null layout file.
     */
    public static void showWebviewBroad(final String url) {
        showWebviewBroad(url,null);
    }

    public static void showWebviewBroad(final String url, final String layoutFile){
        // Dialogs must be built and shown on the UI thread, so the work is posted there and this
        // method returns before the dialog appears.
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                Context  activity = GameActivityBase.getInstance();
                if(!NetworkUtil.isConnected(activity)) {
                    Toast.makeText(activity,"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The theme is looked up by name at run time; if no style named MyDialogStyle
                    // exists, getIdentifier returns 0 and the dialog is built with that id.
                    int themeId = activity.getResources().getIdentifier("MyDialogStyle", "style", activity.getPackageName());
                    MjWebDialog dialog = new MjWebDialog(activity, themeId);
                    dialog.setRequestUrl(url);
                    dialog.setLayoutFile(layoutFile);
                    dialog.show();
                }
            }
        });
    }

    public static void showWebviewHelp(final String url) {
        showWebviewHelp(url,null);
    }

    /**
     * Follows the same steps as showWebviewBroad, but uses the Transparent_Dialog theme and an
     * MjHelpDialog.
     */
    public static void showWebviewHelp(final String url, final String layoutFile){
        UIThread.run(new Runnable() {
            @Override
            public void run() {
                Context  activity = GameActivityBase.getInstance();
                if(!NetworkUtil.isConnected(activity))
                {
                    Toast.makeText(activity,"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
                }
                else {
                    int themeId = activity.getResources().getIdentifier("Transparent_Dialog", "style", activity.getPackageName());
                    MjHelpDialog dialog = new MjHelpDialog(activity, themeId);
                    dialog.setRequestUrl(url);
                    dialog.setLayoutFile(layoutFile);
                    dialog.show();
                }
            }
        });
    }

    public static boolean checkAppIsInstall(String pack) {
        Context  activity = GameActivityBase.getInstance();
        PackageManager packageManager = activity.getPackageManager();
        // A null launch intent means the package is missing or has no launcher activity, and both
        // cases return false.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pack);
        if (launchIntent != null)
            return true;
        return false;
    }

    public static void lanchOtherApp(String pack){
        Context activity = GameActivityBase.getInstance();
        PackageManager packageManager = activity.getPackageManager();
        // Only a non-null launch intent is started; otherwise the user sees a long toast and
        // nothing is launched.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pack);
        if(launchIntent == null){
            Toast.makeText(activity,"网络连接失败，请重试",Toast.LENGTH_LONG).show();
        }else
            activity.startActivity(launchIntent);
    }

}
