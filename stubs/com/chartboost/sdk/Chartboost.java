// Stand-in for com.chartboost.sdk.Chartboost of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here; start reaches no server: it succeeds, the callback comes on the main thread after the call returns. Consent and log level are only kept.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.ArrayList;
import java.util.List;

public final class Chartboost {
    private static final List<DataUseConsent> consents = new ArrayList<>();
    private static LoggingLevel loggingLevel = LoggingLevel.INTEGRATION;
    private static boolean started;

    private Chartboost() {
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        // This stub always starts, with no appId checks; Chartboost can instead report a
        // StartError.
        new Handler(Looper.getMainLooper()).post(() -> {
            started = true;
            if (callback != null) {
                callback.onStartCompleted(null);
            }
        });
    }

    public static boolean isSdkStarted() {
        return started;
    }

    public static void setLoggingLevel(LoggingLevel level) {
        loggingLevel = level;
    }

    public static synchronized void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.removeIf(c -> c.getClass() == consent.getClass());
        consents.add(consent);
    }
}
