// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which is not rebuilt here. No network is
// reached: initialize succeeds for a game id, load makes the placement's ad ready at once, show "plays"
// it to the end (start, then complete with COMPLETED) and uses it up, getToken gives a bid token.
// Callbacks come on the main thread after the call returns, as with the real SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static Handler handler;
    private static String gameId;
    private static boolean debugMode;
    private static final Set<String> readyPlacements = new HashSet<>();

    private UnityAds() {
    }

    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * testMode is ignored here; the SDK serves test ads when it is true.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        handler().post(() -> {
            if (gameId == null || gameId.trim().isEmpty()) {
                if (listener != null) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is empty");
                }
                return;
            }
            UnityAds.gameId = gameId;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    /**
     * Only stored by this stub; in the SDK it turns on debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    /**
     * options, and so any ad markup, are ignored by this stub.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        handler().post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
                return;
            }
            synchronized (readyPlacements) {
                readyPlacements.add(placementId);
            }
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        boolean ready;
        synchronized (readyPlacements) {
            // A shown ad is used up; the next show needs a new load.
            ready = readyPlacements.remove(placementId);
        }
        if (!ready) {
            handler().post(() -> listener.onUnityAdsShowFailure(placementId, isInitialized() ? UnityAdsShowError.NOT_READY : UnityAdsShowError.NOT_INITIALIZED, "Placement " + placementId + " is not ready"));
            return;
        }
        handler().post(() -> listener.onUnityAdsShowStart(placementId));
        handler().post(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
    }

    /** The token for a bid request; null while the SDK is not initialized. */
    public static void getToken(TokenConfiguration configuration, IUnityAdsTokenListener listener) {
        handler().post(() -> listener.onUnityAdsTokenReady(isInitialized() ? UUID.randomUUID().toString() : null));
    }
}
