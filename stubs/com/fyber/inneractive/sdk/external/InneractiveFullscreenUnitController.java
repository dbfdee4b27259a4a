// Stand-in for com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here: show plays the ad to the end (impression, reward, dismissed), on the main thread after the call returns.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends StandInUnitController {
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveFullscreenUnitController() {
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    /**
     * The activity is ignored here and nothing is displayed; the SDK opens its full-screen ad from
     * it.
     */
    public void show(Activity activity) {
        StandInAdSpot adSpot = spot;
        if (adSpot == null || !adSpot.isReady()) {
            handler.post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(adSpot, new AdDisplayError("Ad is not ready"));
                }
            });
            return;
        }
        adSpot.used();
        handler.post(() -> {
            if (eventsListener instanceof InneractiveFullscreenAdEventsListenerWithImpressionData) {
                ((InneractiveFullscreenAdEventsListenerWithImpressionData) eventsListener).onAdImpression(adSpot, impressionData());
            } else if (eventsListener != null) {
                eventsListener.onAdImpression(adSpot);
            }
        });
        handler.post(() -> {
            if (rewardedListener != null) rewardedListener.onAdRewarded(adSpot);
        });
        handler.post(() -> {
            if (eventsListener instanceof InneractiveFullscreenAdEventsListener) {
                ((InneractiveFullscreenAdEventsListener) eventsListener).onAdDismissed(adSpot);
            }
        });
    }
}
