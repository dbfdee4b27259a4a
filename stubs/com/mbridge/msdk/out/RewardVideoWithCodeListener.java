// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here.
package com.mbridge.msdk.out;

public abstract class RewardVideoWithCodeListener {
    public abstract void onLoadSuccess(MBridgeIds ids);

    public abstract void onVideoLoadSuccess(MBridgeIds ids);

    public abstract void onVideoLoadFailWithCode(MBridgeIds ids, int errorCode, String errorMsg);

    public abstract void onAdShow(MBridgeIds ids);

    public abstract void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

    public abstract void onShowFailWithCode(MBridgeIds ids, int errorCode, String errorMsg);

    /**
     * This stub never calls it; the real SDK does when the user taps the ad.
     */
    public abstract void onVideoAdClicked(MBridgeIds ids);

    public abstract void onVideoComplete(MBridgeIds ids);

    public abstract void onEndcardShow(MBridgeIds ids);
}
