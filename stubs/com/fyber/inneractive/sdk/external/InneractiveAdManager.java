// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdManager of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here; initialize reaches no server: it succeeds, and the listener is called on the main thread after the call returns. Privacy values are only kept.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    private static boolean initialized;
    private static String gdprConsentString;
    private static String usPrivacyString;
    private static boolean coppa;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static void clearGdprConsentData() {
        gdprConsentString = null;
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static void clearUSPrivacyString() {
        usPrivacyString = null;
    }

    public static void currentAudienceAppliesToCoppa() {
        coppa = true;
    }
}
