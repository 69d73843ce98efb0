/*
 * Reads the game's settings from the preferences file the engine writes, and supplies two client
 * identifiers: a random GUID made once and kept in that file, and a hash of the ANDROID_ID. The
 * lazy singleton takes its Context from AppContext, so it works only after the Application's
 * onCreate has run.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.SecurityUtil;

import java.util.UUID;

/**
 * The game's saved settings: the preferences that the engine's UserDefault writes.
 */
public class AppConfig {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static final String KEY_CLIENT_GUID = "client_guid";

    private static AppConfig sInstance;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    public Context getAppContext() {
        return AppContext.getInstance();
    }

    private SharedPreferences getPreferences() {
        return getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getValue(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    /**
     * Made once, then kept in the preferences.
     */
    public synchronized String getClientGUID() {
        SharedPreferences prefs = getPreferences();
        String guid = prefs.getString(KEY_CLIENT_GUID, null);
        // On the first call no GUID is stored yet; commit writes the new one before returning, so
        // later calls and later launches get the same value.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CLIENT_GUID, guid).commit();
        }
        return guid;
    }

    public String getAndroidIdHash() {
        String androidId = Settings.Secure.getString(getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID is hashed as "", so the hash call never gets null.
        return SecurityUtil.md5Hash(androidId == null ? "" : androidId);
    }
}
