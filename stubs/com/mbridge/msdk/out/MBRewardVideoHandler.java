// Stand-in for the Mintegral SDK's reward video handler (com.mbridge.msdk.oversea), which is not
// rebuilt here: a shown ad plays to the end (shown, complete, endcard) and closes with a completed view.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends MBFullScreenAd {
    private RewardVideoWithCodeListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this(placementId, unitId, null);
    }

    MBRewardVideoHandler(String placementId, String unitId, String bidToken) {
        super(placementId, unitId, bidToken);
    }

    public void setRewardVideoListener(RewardVideoWithCodeListener listener) {
        this.listener = listener;
    }

    RewardVideoWithCodeListener listener() {
        return listener;
    }

    public void load() {
        loadWith(null);
    }

    void loadWith(String bidToken) {
        startLoad(bidToken, () -> {
            if (listener == null) return;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }, (code, message) -> {
            if (listener != null) listener.onVideoLoadFailWithCode(ids, code, message);
        });
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        show(null);
    }

    /**
     * The reward here is always a completed view of "1" "reward"; the real SDK takes name and
     * amount from the unit's settings.
     */
    public void show(String userId) {
        startShow(() -> {
            if (listener == null) return;
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true, "reward", "1"));
        }, (code, message) -> {
            if (listener != null) listener.onShowFailWithCode(ids, code, message);
        });
    }
}
