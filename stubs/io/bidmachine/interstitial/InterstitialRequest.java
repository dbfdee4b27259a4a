// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.interstitial;

import io.bidmachine.AdContentType;
import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {
    private final AdRequestListener listener;

    private InterstitialRequest(String placementId, String creativeFormat, AdRequestListener listener) {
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
        void onRequestSuccess(InterstitialRequest request, AuctionResult auctionResult);

        void onRequestFailed(InterstitialRequest request, BMError error);

        void onRequestExpired(InterstitialRequest request);
    }

    public static class Builder {
        private String placementId;
        private String creativeFormat = "interstitial";
        private AdRequestListener listener;
        public Builder setAdContentType(AdContentType contentType) {
            creativeFormat = contentType == AdContentType.Video ? "video" : contentType == AdContentType.Static ? "display" : "interstitial";
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setListener(AdRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(placementId, creativeFormat, listener);
        }
    }
}
