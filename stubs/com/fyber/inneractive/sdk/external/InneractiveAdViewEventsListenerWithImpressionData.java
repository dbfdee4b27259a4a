// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListenerWithImpressionData extends InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData);
}
