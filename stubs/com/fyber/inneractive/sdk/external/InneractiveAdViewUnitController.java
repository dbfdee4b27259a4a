// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here: bindView shows the (empty) banner in the given container and records its impression.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends StandInUnitController {
    public InneractiveAdViewUnitController() {
    }

    public void bindView(ViewGroup container) {
        StandInAdSpot adSpot = spot;
        handler.post(() -> {
            if (eventsListener instanceof InneractiveAdViewEventsListenerWithImpressionData) {
                ((InneractiveAdViewEventsListenerWithImpressionData) eventsListener).onAdImpression(adSpot, impressionData());
            } else if (eventsListener != null) {
                eventsListener.onAdImpression(adSpot);
            }
        });
    }
}
