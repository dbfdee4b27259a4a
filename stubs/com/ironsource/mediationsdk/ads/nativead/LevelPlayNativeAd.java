// Stand-in for the LevelPlay (IronSource) SDK's native ad (com.unity3d.ads-mediation:mediation-sdk),
// which is not rebuilt here. No network is reached: loadAd fills the ad at once once LevelPlay is
// initialized, with text assets (no icon image); registering it in a NativeAdLayout makes its
// impression. Callbacks come on the main thread after the call returns.
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlay;

import java.util.UUID;

/**
 * Each successful load here sets fixed placeholder text and a new AdInfo with a random ID, whereas
 * the real SDK returns the assets of the creative it served.
 */
public class LevelPlayNativeAd {
    private final String placementName;
    private LevelPlayNativeAdListener listener;
    private AdInfo adInfo;
    private NativeAdViewBinder binder;
    private String title;
    private String body;
    private String advertiser;
    private String callToAction;
    private boolean impressed;

    private LevelPlayNativeAd(String placementName, LevelPlayNativeAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** The icon asset; the stand-in's ads have none. */
    public Image getIcon() {
        return null;
    }

    public void setListener(LevelPlayNativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAdViewBinder getNativeAdViewBinder() {
        return binder;
    }

    public void loadAd() {
        LevelPlay.handler().post(() -> {
            if (listener == null) return;
            if (!LevelPlay.isInitialized()) {
                listener.onAdLoadFailed(this, new IronSourceError(626, "LevelPlay is not initialized"));
                return;
            }
            adInfo = new AdInfo(UUID.randomUUID().toString(), "native_ad", "LevelPlay", 0.001);
            title = "LevelPlay native ad";
            body = "Placement " + placementName;
            advertiser = "LevelPlay";
            callToAction = "Open";
            impressed = false;
            listener.onAdLoaded(this, adInfo);
        });
    }

    public void destroyAd() {
        listener = null;
        binder = null;
    }

    void bind(NativeAdLayout layout, LevelPlayMediaView mediaView) {
        binder = new NativeAdViewBinder(layout, new NativeAdViewHolder(mediaView));
        if (!impressed && adInfo != null) {
            impressed = true;
            LevelPlay.handler().post(() -> {
                if (listener != null) listener.onAdImpression(this, adInfo);
            });
        }
    }

    void clicked() {
        if (listener != null) listener.onAdClicked(this, adInfo);
    }

    @Override
    public String toString() {
        return "LevelPlayNativeAd{placementName=" + placementName + ", adInfo=" + adInfo + "}";
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class NativeAdViewBinder {
        private final ViewGroup networkNativeAdView;
        private final NativeAdViewHolder nativeAdViewHolder;

        NativeAdViewBinder(ViewGroup networkNativeAdView, NativeAdViewHolder nativeAdViewHolder) {
            this.networkNativeAdView = networkNativeAdView;
            this.nativeAdViewHolder = nativeAdViewHolder;
        }

        public ViewGroup getNetworkNativeAdView() {
            return networkNativeAdView;
        }

        public NativeAdViewHolder getNativeAdViewHolder() {
            return nativeAdViewHolder;
        }
    }

    public static class NativeAdViewHolder {
        private final LevelPlayMediaView mediaView;

        NativeAdViewHolder(LevelPlayMediaView mediaView) {
            this.mediaView = mediaView;
        }

        public LevelPlayMediaView getMediaView() {
            return mediaView;
        }
    }

    public static class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd(placementName, listener);
        }
    }
}
