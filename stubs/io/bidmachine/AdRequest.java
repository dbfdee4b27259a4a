// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here: what the banner,
// interstitial and rewarded requests share. No network is reached: request runs the auction locally
// once BidMachine is initialized and wins it with a price for the placement; the result expires when
// the request is destroyed. Callbacks come on the main thread after the call returns.
package io.bidmachine;

import android.content.Context;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

import java.util.UUID;

public abstract class AdRequest<SelfType extends AdRequest<SelfType>> {
    /** The price the local auction pays per placement; the server's floor would set it. */
    private static final double PRICE = 1.0;

    private final String placementId;
    private final String creativeFormat;
    private AuctionResult auctionResult;
    private boolean destroyed;

    protected AdRequest(String placementId, String creativeFormat) {
        this.placementId = placementId;
        this.creativeFormat = creativeFormat;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected abstract void notifySuccess(AuctionResult result);

    protected abstract void notifyFailed(BMError error);

    public void request(Context context) {
        BidMachine.handler().post(() -> {
            if (!BidMachine.isInitialized()) {
                notifyFailed(new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized"));
                return;
            }
            String id = UUID.randomUUID().toString();
            auctionResult = new AuctionResult(id, "creative-" + id.substring(0, 8), creativeFormat, PRICE);
            notifySuccess(auctionResult);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
