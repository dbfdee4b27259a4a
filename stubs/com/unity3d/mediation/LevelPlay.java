// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt
// here: initialization with an app key, the global settings (user id, consent, metadata, segment,
// network data) and the impression listeners. No network is reached; callbacks come on the main
// thread after the call returns.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.segment.LevelPlaySegment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE_AD }

    private static Handler handler;
    private static LevelPlayConfiguration configuration;
    private static String dynamicUserId;
    private static Boolean consent;
    private static LevelPlaySegment segment;
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Map<String, JSONObject> networkData = new HashMap<>();
    private static final CopyOnWriteArrayList<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    private LevelPlay() {
    }

    public static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static boolean isInitialized() {
        return configuration != null;
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        handler().post(() -> {
            if (request.getAppKey() == null || request.getAppKey().trim().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(LevelPlayInitError.INVALID_APP_KEY, "App key is empty"));
                return;
            }
            configuration = new LevelPlayConfiguration(request.getAppKey(), request.getUserId());
            listener.onInitSuccess(configuration);
        });
    }

    public static void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setMetaData(String key, String value) {
        synchronized (metaData) {
            metaData.put(key, value);
        }
    }

    public static void setSegment(LevelPlaySegment value) {
        segment = value;
    }

    public static void setNetworkData(String networkKey, JSONObject data) {
        synchronized (networkData) {
            networkData.put(networkKey, data);
        }
    }

    /** Logs the integration state; no adapters are bundled with the stand-in. */
    public static void validateIntegration(Context context) {
        android.util.Log.i("LevelPlay", "validateIntegration: initialized=" + isInitialized());
    }

    /** The test suite is a screen of the real SDK; the stand-in only logs that it was asked for. */
    public static void launchTestSuite(Context context) {
        android.util.Log.i("LevelPlay", "launchTestSuite requested");
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.addIfAbsent(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    /** Stand-in's own hook: the ads call it when one makes an impression. */
    public static void notifyImpression(LevelPlayImpressionData data) {
        for (LevelPlayImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }
}
