/*
 * Records, in its own preferences file, whether activation has succeeded: onActivationResult
 * stores a success and shouldSkipActivation reads it back, so a caller can skip activating on
 * later launches. A failure stores nothing, so the next launch tries again.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.Log;
import com.mimeren.browser.activation.ActivationManager;

/**
 * Hears how the activation went, and keeps a success in the preferences, so that the game
 * activates only once per install.
 */
public class GameActivationListener implements ActivationManager.ActivationListener {

    private static final String TAG = GameActivationListener.class.getSimpleName();
    private static final String PREFS_NAME = "game_activation";
    private static final String KEY_ACTIVATED = "activated";

    private static GameActivationListener sInstance;

    public static synchronized GameActivationListener getInstance() {
        if (sInstance == null) {
            sInstance = new GameActivationListener();
        }
        return sInstance;
    }

    public boolean shouldSkipActivation() {
        // Defaults to false, so a fresh install or cleared app data activates again.
        return getPreferences().getBoolean(KEY_ACTIVATED, false);
    }

    @Override
    public void onActivationResult(boolean success) {
        Log.d(TAG, "activation %s", success ? "succeeded" : "failed");
        if (success) {
            // commit writes synchronously, so the flag is on disk when the callback returns.
            getPreferences().edit().putBoolean(KEY_ACTIVATED, true).commit();
        }
    }

    private SharedPreferences getPreferences() {
        return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
