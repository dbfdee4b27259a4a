// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here: what interstitial and
// rewarded ads share. No network is reached: load takes the ad its request won in the auction; show
// "plays" it to the end (impression, then for rewarded ads the reward, then closed as finished) and
// uses it up. Callbacks come on the main thread after the call returns.
package io.bidmachine;

import android.content.Context;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullScreenAd<RequestType extends AdRequest<RequestType>> {
    private final Context context;
    private RequestType request;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAd(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public AuctionResult getAuctionResult() {
        return request == null ? null : request.getAuctionResult();
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(BMError error);

    protected abstract void onShowFailed(BMError error);

    /** The ad was played: impression, what the format adds (a reward), closed as finished. */
    protected abstract void onPlayed();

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
                onLoaded();
            }
        });
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    public void show() {
        if (!canShow()) {
            BidMachine.handler().post(() -> onShowFailed(new BMError(BMError.NOT_LOADED, "The ad is not loaded")));
            return;
        }
        loaded = false;
        BidMachine.handler().post(this::onPlayed);
    }

    public void destroy() {
        destroyed = true;
    }
}
