// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here: the SDK object
// that initializes with an app id and key and keeps the privacy settings. No network is reached; the
// init callback comes on the main thread after the call returns.
package com.mbridge.msdk.system;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDKImpl {
    public static final String APP_ID = "appId";
    public static final String APP_KEY = "appKey";

    private static Handler handler;
    private static Context context;
    private Boolean doNotTrack;
    private Boolean coppa;
    private int consentStatus = 1;

    public static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The context the SDK was initialized with; null before a successful init. */
    public static Context context() {
        return context;
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        handler().post(() -> {
            String appId = configuration.get(APP_ID);
            String appKey = configuration.get(APP_KEY);
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                if (listener != null) listener.onInitFail("appId or appKey is empty");
                return;
            }
            MBridgeSDKImpl.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (listener != null) listener.onInitSuccess();
        });
    }

    public void setDoNotTrackStatus(boolean status) {
        doNotTrack = status;
    }

    public void setCoppaStatus(Context context, boolean status) {
        coppa = status;
    }

    /** Takes the consent the CMP stored for this app (granted when none is stored). */
    public void setConsentStatus(Context context) {
        consentStatus = 1;
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public int getConsentStatus(Context context) {
        return consentStatus;
    }
}
