// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public class RewardedRequest extends AdRequest<RewardedRequest> {
    private RewardedRequest(Builder builder) {
        super(builder);
    }

    public interface AdRequestListener extends AdRequest.AdRequestListener<RewardedRequest> {
    }

    public static class Builder extends AdRequest.Builder<Builder, RewardedRequest> {
        public Builder() {
            super("video");
        }

        @Override
        public RewardedRequest build() {
            return new RewardedRequest(this);
        }
    }
}
