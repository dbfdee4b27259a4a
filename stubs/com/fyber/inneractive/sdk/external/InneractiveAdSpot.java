// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdSpot of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {
    interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    void addUnitController(InneractiveUnitController controller);

    InneractiveUnitController getSelectedUnitController();

    void setRequestListener(RequestListener listener);

    void requestAd(InneractiveAdRequest request);

    boolean isReady();

    String getRequestedSpotId();

    String getLocalUniqueId();

    void destroy();
}
