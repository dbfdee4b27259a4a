// Stand-in for com.fyber.inneractive.sdk.external.ImpressionData of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here: what an impression reports.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String demandSource;

    public ImpressionData(String demandSource) {
        this.demandSource = demandSource;
    }

    public String getDemandSource() {
        return demandSource;
    }

    @Override
    public String toString() {
        return "ImpressionData{demandSource=" + demandSource + "}";
    }
}
