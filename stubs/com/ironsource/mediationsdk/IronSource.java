// Stand-in for com.ironsource.mediationsdk.IronSource of the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not rebuilt here (its demand-only API). No network: a load has an ad at once, a shown ad plays to the end (opened, rewarded, closed); listener calls come on the main thread after the call returns.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the real demand-only API, which needs IronSource.initISDemandOnly to run before ads can
 * load, this stub has no init method: loads, shows and bidding data all work with no
 * initialization step at all.
 */
public final class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static String mediationType;

    private IronSource() {
    }

    public static void setMediationType(String type) {
        mediationType = type;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** The bidding token, once the SDK has a context. */
    public static String getISDemandOnlyBiddingData(Context context) {
        // Any non-null context gets the same fixed token here, while the real SDK generates its
        // bidding token.
        return context == null ? null : "ironsource-token";
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        handler.post(() -> {
            readyInterstitials.add(instanceId);
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            handler.post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                }
            });
            return;
        }
        handler.post(() -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdOpened(instanceId);
        });
        handler.post(() -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        handler.post(() -> {
            readyRewardedVideos.add(instanceId);
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!readyRewardedVideos.remove(instanceId)) {
            handler.post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                }
            });
            return;
        }
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
        });
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
        });
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        banners.put(instanceId, layout);
        handler.post(() -> {
            ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
            if (listener == null) return;
            listener.onBannerAdLoaded(instanceId);
            listener.onBannerAdShown(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) layout.removeBannerListener();
    }
}
