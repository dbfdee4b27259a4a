// Stand-in for com.unity3d.ironsourceads.IronSourceAds of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here; init reaches no server: it succeeds, the listener is called on the main thread after the call returns. Metadata and consent are only kept.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE_AD }

    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;
    private static boolean initialized;

    private IronSourceAds() {
    }

    public static void init(Context context, InitRequest request, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onInitSuccess();
        });
    }

    static boolean isInitialized() {
        return initialized;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }
}
