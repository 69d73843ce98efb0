/*
 * Both methods return at once; the runnable runs later, in queue order, on the main looper,
 * through one Handler shared by every caller.
 */
package com.cybelix.game.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main (UI) thread.
 */
public class UIThread {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
