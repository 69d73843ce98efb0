package com.cybelix.game.android;

import android.app.Application;

/**
 * The game's Application; getInstance() is the process-wide context once onCreate has run.
 */
public class AppContext extends Application {

    private static AppContext sInstance;

    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() answers null until this line runs; content providers are created before
        // Application.onCreate.
        sInstance = this;
    }
}
