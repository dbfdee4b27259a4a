// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.interstitial;

import io.bidmachine.AdContentType;
import io.bidmachine.AdRequest;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {
    private InterstitialRequest(Builder builder) {
        super(builder);
    }

    public interface AdRequestListener extends AdRequest.AdRequestListener<InterstitialRequest> {
    }

    public static class Builder extends AdRequest.Builder<Builder, InterstitialRequest> {
        public Builder() {
            super("interstitial");
        }

        /**
         * The content type only relabels the format the local auction reports: Video gives video,
         * Static gives display, All or null gives interstitial.
         */
        public Builder setAdContentType(AdContentType contentType) {
            creativeFormat = contentType == AdContentType.Video ? "video" : contentType == AdContentType.Static ? "display" : "interstitial";
            return this;
        }

        @Override
        public InterstitialRequest build() {
            return new InterstitialRequest(this);
        }
    }
}
