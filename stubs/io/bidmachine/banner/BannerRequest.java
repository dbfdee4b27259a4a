// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;

public class BannerRequest extends AdRequest<BannerRequest> {
    private BannerRequest(Builder builder) {
        super(builder);
    }

    public interface AdRequestListener extends AdRequest.AdRequestListener<BannerRequest> {
    }

    public static class Builder extends AdRequest.Builder<Builder, BannerRequest> {
        private BannerSize size = BannerSize.Size_320x50;

        public Builder() {
            super("banner");
        }

        /**
         * The size is stored but never read; it only renames the format, so Size_300x250 gives
         * banner_300x250.
         */
        public Builder setSize(BannerSize size) {
            this.size = size;
            creativeFormat = "banner_" + size.name().substring(5);
            return this;
        }

        @Override
        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
