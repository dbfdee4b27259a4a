// Stand-in for the Mintegral SDK's new interstitial handler (com.mbridge.msdk.oversea), which is not
// rebuilt here: a shown ad plays to the end (shown, complete, endcard) and closes.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBFullScreenAd;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler extends MBFullScreenAd {
    private NewInterstitialWithCodeListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId, null);
    }

    public void setInterstitialVideoListener(NewInterstitialWithCodeListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadWith(null);
    }

    void loadWith(String bidToken) {
        startLoad(bidToken, () -> {
            if (listener == null) return;
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        }, (code, message) -> {
            if (listener != null) listener.onResourceLoadFailWithCode(ids, code, message);
        });
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        startShow(() -> {
            if (listener == null) return;
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true, null, null));
        }, (code, message) -> {
            if (listener != null) listener.onShowFailWithCode(ids, code, message);
        });
    }
}
