// Stand-in for com.fyber.inneractive.sdk.external.InneractiveUnitController of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    interface EventsListener {
        void onAdImpression(InneractiveAdSpot adSpot);

        void onAdClicked(InneractiveAdSpot adSpot);

        void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

        void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);

        void onAdEnteredErrorState(InneractiveAdSpot adSpot, AdDisplayError error);
    }

    void setEventsListener(EventsListener listener);

    void destroy();
}
