// Stand-in for the Pangle SDK (com.pangle.global:pag-sdk), which is not rebuilt here: what its ads
// share. No network is reached: loading fills a placement at once once the SDK is initialized, at the
// price the bid pays (mediaExtraInfo "price"); a full-screen show "plays" the ad to the end and uses it
// up. Callbacks come on the main thread after the call returns.
package com.bytedance.sdk.openadsdk.api;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashMap;
import java.util.Map;

public abstract class PAGAd<L extends PAGAdInteractionListener> {
    /** The eCPM (USD) a loaded ad bids. */
    private static final double PRICE = 1.0;

    private final String placementId;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private Double winningPrice;
    private boolean shown;
    private L listener;

    protected PAGAd(String placementId) {
        this.placementId = placementId;
        // Every ad bids this same fixed price here; real bids differ from ad to ad.
        mediaExtraInfo.put("price", PRICE);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /** The auction this ad bid in was won at [auctionPrice]. */
    public void win(Double auctionPrice) {
        winningPrice = auctionPrice;
    }

    public void setAdInteractionListener(L listener) {
        this.listener = listener;
    }

    /** Shows a full-screen ad once: it plays to the end. */
    protected void play() {
        if (shown) {
            return;
        }
        shown = true;
        PAGSdk.handler().post(() -> {
            if (listener == null) return;
            listener.onAdShowed();
            completed(listener);
            listener.onAdDismissed();
        });
    }

    /** What a played full-screen ad reports before it is dismissed. */
    protected void completed(L listener) {
    }

    protected static <Ad extends PAGAd<?>> void load(String placementId, PAGLoadListener<Ad> listener, Ad ad) {
        PAGSdk.handler().post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(4001, "SDK is not initialized");
            } else if (placementId == null || placementId.trim().isEmpty()) {
                listener.onError(40006, "placement id is empty");
            } else {
                listener.onAdLoaded(ad);
            }
        });
    }
}
