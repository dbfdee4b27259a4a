// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener extends InneractiveUnitController.EventsListener {
    void onAdExpanded(InneractiveAdSpot adSpot);

    void onAdResized(InneractiveAdSpot adSpot);

    void onAdCollapsed(InneractiveAdSpot adSpot);
}
