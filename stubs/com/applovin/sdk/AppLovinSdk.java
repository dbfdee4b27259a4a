// Stand-in for com.applovin.sdk.AppLovinSdk of the AppLovin MAX SDK (com.applovin:applovin-sdk),
// which is not rebuilt here. initialize reaches no server: it succeeds, and the listener gets a
// configuration on the main thread after the call returns.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    private final AppLovinEventService eventService = new AppLovinEventService();
    private boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }

    /** The stand-in has no debugger screens: nothing is shown. */
    public void showMediationDebugger() {
    }

    public void showCreativeDebugger() {
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * The configuration is not read, so initialization succeeds with any SDK key; the real SDK
     * uses the key.
     */
    public void initialize(AppLovinSdkInitializationConfiguration initializationConfiguration,
                           SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
