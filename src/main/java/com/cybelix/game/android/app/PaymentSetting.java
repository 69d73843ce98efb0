package com.cybelix.game.android.app;

import com.cybelix.game.android.AppContext;
import com.mimeren.dpaylib.Properties;

/**
 * The payment providers, read from the payment_settings.properties asset: each provider's name
 * (PayOrder_…) gives its number, and NAME.KEY the class that a game event calls for it.
 */
public class PaymentSetting {

    private static PaymentSetting sInstance;

    private final Properties mProperties = new Properties();

    public static synchronized PaymentSetting getSharedInstance() {
        if (sInstance == null) {
            sInstance = new PaymentSetting();
        }
        return sInstance;
    }

    private PaymentSetting() {
        mProperties.loadAsset(AppContext.getInstance(), "payment_settings.properties");
    }

    public int getProviderByName(String name) {
        // -1 when name is not a provider.
        return mProperties.getInt(name, -1);
    }

    public String getNameByProvider(int provider) {
        for (String name : mProperties.stringPropertyNames()) {
            // Names with a dot are NAME.KEY class entries, not providers. When two names share a
            // number, either may be returned, since the set has no order.
            if (name.indexOf('.') < 0 && getProviderByName(name) == provider) {
                return name;
            }
        }
        return null;
    }

    /**
     * @param key onRegisterClassName, onLaunchClassName, onLoginClassName or onLogoutClassName
     */
    public String getClassNameByProvider(int provider, String key) {
        String name = getNameByProvider(provider);
        // null when no provider has this number.
        return name == null ? null : mProperties.getString(name + "." + key);
    }
}
