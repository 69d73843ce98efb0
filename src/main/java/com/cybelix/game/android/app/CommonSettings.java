/*
 * Reads the shipped common_settings.properties asset once, in the constructor of a lazily made
 * singleton, and answers typed lookups by key; most string getters pass "" as their default. The
 * asset is loaded through AppContext, so the first getSharedInstance call must come after the
 * Application's onCreate.
 */
package com.cybelix.game.android.app;

import com.cybelix.game.android.AppContext;
import com.mimeren.dpaylib.Properties;

/**
 * The game's shipped settings, read from the common_settings.properties asset.
 */
public class CommonSettings {

    private static CommonSettings sInstance;

    private final Properties mProperties = new Properties();

    public static synchronized CommonSettings getSharedInstance() {
        if (sInstance == null) {
            sInstance = new CommonSettings();
        }
        return sInstance;
    }

    private CommonSettings() {
        mProperties.loadAsset(AppContext.getInstance(), "common_settings.properties");
    }

    public String getChannelId() {
        return mProperties.getString("channel_id", "");
    }

    public String getApkChannelId() {
        // Without its own apk_channel_id key, the APK channel is the channel id, which itself
        // defaults to "".
        return mProperties.getString("apk_channel_id", getChannelId());
    }

    public String getGameServerAddress() {
        return mProperties.getString("game_server_address");
    }

    public int getGameServerPort() {
        return mProperties.getInt("game_server_port");
    }

    /**
     * The payment providers of this build, as "1|2|…".
     */
    public int[] getProvidersKit() {
        String kit = mProperties.getString("providers_kit", "");
        // An empty value needs its own case: "".split would give one empty name, which parseInt
        // rejects. The bar is escaped because split takes a regex, where a bare bar means "or".
        String[] names = kit.isEmpty() ? new String[0] : kit.split("\\|");
        int[] providers = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // trim allows spaces around bars: " 1 | 2|5" gives {1, 2, 5}; a name that is not a
            // number throws NumberFormatException.
            providers[i] = Integer.parseInt(names[i].trim());
        }
        return providers;
    }

    public String getShopItemFilter() {
        return mProperties.getString("shop_item_filter", "");
    }

    public int getDefaultLanguage() {
        return mProperties.getInt("default_language");
    }

    public String getLanguage() {
        return mProperties.getString("language", "");
    }

    public String getGameFilter() {
        return mProperties.getString("game_filter", "");
    }

    public String getDPayDevId() {
        return mProperties.getString("dpay_dev_id", "");
    }

    public String getDPayAppId() {
        return mProperties.getString("dpay_app_id", "");
    }

    public String getDPayNotifyAppId() {
        return mProperties.getString("dpay_notify_app_id", "");
    }

    public String getPaymentNotifyAppId() {
        return mProperties.getString("payment_notify_app_id", "");
    }

    public String getPaymentNotifyServer() {
        return mProperties.getString("payment_notify_server", "");
    }

    public String getPaymentCallBackServer() {
        return mProperties.getString("payment_callback_server", "");
    }

    public String getWxAppId() {
        return mProperties.getString("wx_app_id", "");
    }

    public String getPushServer() {
        return mProperties.getString("push_server", "");
    }

    public String getActivationServer() {
        return mProperties.getString("activation_server", "");
    }
}
