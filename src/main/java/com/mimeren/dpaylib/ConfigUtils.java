/*
 * Reads the dpay_channel.properties asset once into a shared instance and returns two settings
 * from it, with defaults of an empty channel list and "1" for need_upmpay.
 */
package com.mimeren.dpaylib;

import android.content.Context;

public class ConfigUtils {
    protected final Properties mProperties;

    private static ConfigUtils sInstance;

    @SuppressWarnings("unchecked")
    public static <T extends ConfigUtils> T getSharedInstance(Context context) {
        // Only the first caller's Context loads the asset; later contexts are ignored, and the
        // cast to T is unchecked.
        if (sInstance == null) {
            sInstance = new ConfigUtils(context);
        }
        return (T) sInstance;
    }

    protected ConfigUtils(Context context){
        mProperties=loadSettings( context);
    }

    protected Properties loadSettings(Context context) {
        Properties props = new Properties();
        props.loadAssets(context, "dpay_channel.properties");
        return props;
    }

    public String getDpayChannels(){
        return mProperties.getString("dpay_channels", "");
    }
    public String isNeedUpmPay(){
        return mProperties.getString("need_upmpay", "1");
    }
}
