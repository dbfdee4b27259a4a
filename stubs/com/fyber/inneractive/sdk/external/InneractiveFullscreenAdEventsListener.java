// Stand-in for com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener extends InneractiveUnitController.EventsListener {
    void onAdDismissed(InneractiveAdSpot adSpot);
}
