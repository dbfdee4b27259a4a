// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here: what interstitial and
// rewarded ads share. No network is reached: load takes the ad its request won in the auction; show
// "plays" it to the end (impression, then for rewarded ads the reward, then closed as finished) and
// uses it up. Callbacks come on the main thread after the call returns.
package io.bidmachine;

import android.content.Context;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullScreenAd<SelfType extends FullScreenAd<SelfType, RequestType, ListenerType>,
        RequestType extends AdRequest<RequestType>, ListenerType extends FullScreenAd.Listener<SelfType>> {
    private final Context context;
    private ListenerType listener;
    private RequestType request;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAd(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    private SelfType self() {
        return (SelfType) this;
    }

    public SelfType setListener(ListenerType listener) {
        this.listener = listener;
        return self();
    }

    public AuctionResult getAuctionResult() {
        return request == null ? null : request.getAuctionResult();
    }

    private void onLoadFailed(BMError error) {
        if (listener != null) listener.onAdLoadFailed(self(), error);
    }

    /** What the format adds when its ad has played to the end, before it is closed (a reward). */
    protected void completed(ListenerType listener) {
    }

    /** The ad was played: impression, what the format adds, closed as finished. */
    private void onPlayed() {
        if (listener == null) return;
        listener.onAdImpression(self());
        completed(listener);
        listener.onAdClosed(self(), true);
    }

    public void load(RequestType request) {
        this.request = request;
        BidMachine.handler().post(() -> {
            if (destroyed) {
                return;
            }
            if (request.isDestroyed()) {
                onLoadFailed(new BMError(BMError.EXPIRED, "The request is destroyed"));
            } else if (request.getAuctionResult() == null) {
                onLoadFailed(new BMError(BMError.NO_CONTENT, "The request has no auction result"));
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded(self());
            }
        });
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    public void show() {
        if (!canShow()) {
            BidMachine.handler().post(() -> {
                if (listener != null) listener.onAdShowFailed(self(), new BMError(BMError.NOT_LOADED, "The ad is not loaded"));
            });
            return;
        }
        loaded = false;
        BidMachine.handler().post(this::onPlayed);
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * onAdClicked and onAdExpired are never called in this stub, while the SDK calls them on a
     * click and on expiry.
     */
    public interface Listener<AdType> {
        void onAdLoaded(AdType ad);

        void onAdLoadFailed(AdType ad, BMError error);

        void onAdImpression(AdType ad);

        void onAdShowFailed(AdType ad, BMError error);

        void onAdClicked(AdType ad);

        void onAdClosed(AdType ad, boolean finished);

        void onAdExpired(AdType ad);
    }
}
