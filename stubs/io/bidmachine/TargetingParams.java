// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine;

public class TargetingParams {
    private String storeUrl;

    public TargetingParams setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
        return this;
    }
}
