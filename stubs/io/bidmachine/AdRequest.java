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
    private final AdRequestListener<SelfType> listener;
    private AuctionResult auctionResult;
    private boolean destroyed;

    protected AdRequest(Builder<?, SelfType> builder) {
        this.placementId = builder.placementId;
        this.creativeFormat = builder.creativeFormat;
        this.listener = builder.listener;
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

    public void request(Context context) {
        BidMachine.handler().post(() -> {
            @SuppressWarnings("unchecked")
            SelfType self = (SelfType) this;
            if (!BidMachine.isInitialized()) {
                if (listener != null) {
                    listener.onRequestFailed(self, new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized"));
                }
                return;
            }
            String id = UUID.randomUUID().toString();
            auctionResult = new AuctionResult(id, "creative-" + id.substring(0, 8), creativeFormat, PRICE);
            if (listener != null) {
                listener.onRequestSuccess(self, auctionResult);
            }
        });
    }

    /**
     * Only marks the request. onRequestExpired is never called in this stub, while the SDK calls
     * it when the auction result expires.
     */
    public void destroy() {
        destroyed = true;
    }

    public interface AdRequestListener<RequestType> {
        void onRequestSuccess(RequestType request, AuctionResult auctionResult);

        void onRequestFailed(RequestType request, BMError error);

        void onRequestExpired(RequestType request);
    }

    public abstract static class Builder<BuilderType extends Builder<BuilderType, RequestType>, RequestType extends AdRequest<RequestType>> {
        private String placementId;
        protected String creativeFormat;
        private AdRequestListener<RequestType> listener;

        protected Builder(String creativeFormat) {
            this.creativeFormat = creativeFormat;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setPlacementId(String placementId) {
            this.placementId = placementId;
            return (BuilderType) this;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setListener(AdRequestListener<RequestType> listener) {
            this.listener = listener;
            return (BuilderType) this;
        }

        public abstract RequestType build();
    }
}
