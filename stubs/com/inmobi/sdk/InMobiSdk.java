// Stand-in for com.inmobi.sdk.InMobiSdk of the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin), which is not rebuilt here; init reaches no server: it succeeds, and the listener is called on the main thread after the call returns. Consent and settings are only kept.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr";

    public enum LogLevel { NONE, ERROR, DEBUG }

    private static boolean initialized;
    private static JSONObject consent;
    private static LogLevel logLevel = LogLevel.NONE;
    private static boolean ageRestricted;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        consent = consentObject;
        // The account id is not checked here; the real SDK reports an error for a bad one.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete(null);
            }
        });
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static void setIsAgeRestricted(boolean isAgeRestricted) {
        ageRestricted = isAgeRestricted;
    }

    /** The bidding token; none before the SDK is initialized. */
    public static String getToken() {
        return initialized ? "inmobi-token" : null;
    }
}
