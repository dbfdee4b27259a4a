// Stand-in for the Mintegral SDK's banner view (com.mbridge.msdk.oversea), which is not rebuilt here.
// No network is reached: a load (from a bid when a token is given) fills the banner at once once the
// SDK is initialized and logs its impression. Callbacks come on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mbridge.msdk.system.MBridgeSDKImpl;

import java.util.UUID;

public class MBBannerView extends RelativeLayout {
    private BannerSize size;
    private MBridgeIds ids;
    private BannerAdWithCodeListener listener;
    private String requestId;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        ids = new MBridgeIds(placementId, unitId, null);
    }

    public void setBannerAdListener(BannerAdWithCodeListener listener) {
        this.listener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : requestId.substring(0, 8) + "_" + ids.getUnitId();
    }

    public void load() {
        loadWith(null);
    }

    public void loadFromBid(String bidToken) {
        loadWith(bidToken == null ? "" : bidToken);
    }

    private void loadWith(String bidToken) {
        MBridgeSDKImpl.handler().post(() -> {
            if (released || listener == null) return;
            if (MBridgeSDKImpl.context() == null) {
                listener.onLoadFailedWithCode(ids, 880001, "SDK is not initialized");
            } else if (bidToken != null && bidToken.trim().isEmpty()) {
                listener.onLoadFailedWithCode(ids, 880002, "bid token is empty");
            } else {
                requestId = UUID.randomUUID().toString();
                listener.onLoadSuccessed(ids);
                listener.onLogImpression(ids);
            }
        });
    }

    public void release() {
        released = true;
        listener = null;
    }
}
