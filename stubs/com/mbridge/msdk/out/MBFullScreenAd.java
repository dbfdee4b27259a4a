// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), which is not rebuilt here: what its
// full-screen handlers share. No network is reached: a load (from a bid when a token is given) fills
// the unit at once once the SDK is initialized; a show "plays" the ad to the end and uses it up.
// Callbacks come on the main thread after the call returns.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

import java.util.UUID;

public abstract class MBFullScreenAd {
    protected final MBridgeIds ids;
    private String requestId;
    private String creativeId;
    private boolean ready;

    protected MBFullScreenAd(String placementId, String unitId, String bidToken) {
        ids = new MBridgeIds(placementId, unitId, bidToken);
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return creativeId == null ? null : creativeId + "_" + ids.getUnitId();
    }

    protected boolean ready() {
        return ready;
    }

    /** Loads; [loaded] reports success, [failed] an error code and message. */
    protected void startLoad(String bidToken, Runnable loaded, Failure failed) {
        MBridgeSDKImpl.handler().post(() -> {
            if (MBridgeSDKImpl.context() == null) {
                failed.on(MBridgeError.SDK_NOT_INITIALIZED, "SDK is not initialized");
            } else if (bidToken != null && bidToken.trim().isEmpty()) {
                failed.on(MBridgeError.BID_TOKEN_EMPTY, "bid token is empty");
            } else {
                requestId = UUID.randomUUID().toString();
                creativeId = requestId.substring(0, 8);
                ready = true;
                loaded.run();
            }
        });
    }

    /** Shows once; [played] runs the show callbacks, [failed] reports why nothing shows. */
    protected void startShow(Runnable played, Failure failed) {
        if (!ready) {
            MBridgeSDKImpl.handler().post(() -> failed.on(MBridgeError.NOT_READY, "ad is not ready"));
            return;
        }
        ready = false;
        MBridgeSDKImpl.handler().post(played);
    }

    protected interface Failure {
        void on(int code, String message);
    }

    static final class MBridgeError {
        static final int SDK_NOT_INITIALIZED = 880001;
        static final int BID_TOKEN_EMPTY = 880002;
        static final int NOT_READY = 880003;
    }
}
