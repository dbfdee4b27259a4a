// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.rewarded;

import io.bidmachine.AdContentType;
import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class RewardedRequest extends AdRequest<RewardedRequest> {
    private final AdRequestListener listener;

    private RewardedRequest(String placementId, String creativeFormat, AdRequestListener listener) {
        super(placementId, creativeFormat);
        this.listener = listener;
    }

    @Override
    protected void notifySuccess(AuctionResult result) {
        if (listener != null) {
            listener.onRequestSuccess(this, result);
        }
    }

    @Override
    protected void notifyFailed(BMError error) {
        if (listener != null) {
            listener.onRequestFailed(this, error);
        }
    }

    public interface AdRequestListener {
        void onRequestSuccess(RewardedRequest request, AuctionResult auctionResult);

        void onRequestFailed(RewardedRequest request, BMError error);

        void onRequestExpired(RewardedRequest request);
    }

    public static class Builder {
        private String placementId;
        private String creativeFormat = "video";
        private AdRequestListener listener;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setListener(AdRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedRequest build() {
            return new RewardedRequest(placementId, creativeFormat, listener);
        }
    }
}
