// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.banner;

import io.bidmachine.AdContentType;
import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerRequest extends AdRequest<BannerRequest> {
    private final AdRequestListener listener;

    private BannerRequest(String placementId, String creativeFormat, AdRequestListener listener) {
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
        void onRequestSuccess(BannerRequest request, AuctionResult auctionResult);

        void onRequestFailed(BannerRequest request, BMError error);

        void onRequestExpired(BannerRequest request);
    }

    public static class Builder {
        private String placementId;
        private String creativeFormat = "banner";
        private AdRequestListener listener;
        private BannerSize size = BannerSize.Size_320x50;

        public Builder setSize(BannerSize size) {
            this.size = size;
            creativeFormat = "banner_" + size.name().substring(5);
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

        public BannerRequest build() {
            return new BannerRequest(placementId, creativeFormat, listener);
        }
    }
}
