// Part of the stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here: its ad spot. No network: requestAd fills at once (on the main thread, after the call returns) and the spot's unit controller plays the ad.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

class StandInAdSpot implements InneractiveAdSpot {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String localUniqueId;
    private InneractiveUnitController controller;
    private RequestListener requestListener;
    private String requestedSpotId;
    private boolean ready;

    StandInAdSpot(String localUniqueId) {
        this.localUniqueId = localUniqueId;
    }

    @Override
    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        if (controller instanceof StandInUnitController) {
            ((StandInUnitController) controller).spot = this;
        }
    }

    @Override
    public InneractiveUnitController getSelectedUnitController() {
        return ready ? controller : null;
    }

    @Override
    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    @Override
    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        handler.post(() -> {
            ready = controller != null;
            if (requestListener == null) return;
            if (ready) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.UNSPECIFIED);
            }
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** A shown ad is used up. */
    void used() {
        ready = false;
    }

    @Override
    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    @Override
    public String getLocalUniqueId() {
        return localUniqueId;
    }

    @Override
    public void destroy() {
        ready = false;
        requestListener = null;
    }
}
