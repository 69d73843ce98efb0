/*
 * Stand-in for the uninstall watcher, a native helper process (package com.example.uninstallwatcher)
 * that opened a web page once the game was uninstalled; it is not part of this project. This one
 * does the work in-process: a background thread polls the watched folder and, once it is gone,
 * opens the URL with ACTION_VIEW.
 */
package com.example.uninstallwatcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class UninstallWatcher {

    private static final String TAG = "UninstallWatcher";
    private static final long POLL_MILLIS = 500;

    /**
     * Watches folder (the app's data folder) from a daemon thread; once it no longer exists,
     * url opens in the browser.
     */
    public static void start(final Context context, final String folder, final String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(folder);
                try {
                    while (dir.exists()) {
                        Thread.sleep(POLL_MILLIS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                Log.d(TAG, folder + " is gone, opening " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no browser for " + url, e);
                }
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
        Log.d(TAG, "watching " + folder);
    }
}
