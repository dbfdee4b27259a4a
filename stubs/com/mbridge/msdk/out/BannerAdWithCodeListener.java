// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here.
package com.mbridge.msdk.out;

public interface BannerAdWithCodeListener {
    void onLoadFailedWithCode(MBridgeIds ids, int errorCode, String msg);

    void onLoadSuccessed(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
