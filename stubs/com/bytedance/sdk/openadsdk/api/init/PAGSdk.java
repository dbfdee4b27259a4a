// Stand-in for the Pangle SDK (com.pangle.global:pag-sdk), which is not rebuilt here: initialization.
// No network is reached; the callback comes on the main thread after the call returns.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PAGSdk {
    private static Handler handler;
    private static Context context;
    private static PAGConfig config;

    private PAGSdk() {
    }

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

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        handler().post(() -> {
            if (config.getAppId() == null || config.getAppId().trim().isEmpty()) {
                if (callback != null) {
                    callback.fail(4000, "app id is empty");
                }
                return;
            }
            PAGSdk.config = config;
            PAGSdk.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return context != null;
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }
}
