// Stand-in for the AppLovin ads SDK entry point: initialising succeeds at once, reported on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private AppLovinSdkConfiguration configuration;

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * The init configuration is ignored here and the listener always hears success.
     */
    public void initialize(AppLovinSdkInitializationConfiguration initConfig, final SdkInitializationListener listener) {
        if (configuration == null) {
            configuration = new AppLovinSdkConfiguration();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }
}
