// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId, null);
    }

    public void loadFromBid(String bidToken) {
        loadWith(bidToken == null ? "" : bidToken);
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void showFromBid() {
        show(null);
    }

    public void showFromBid(String userId) {
        show(userId);
    }
}
