// Stand-in for com.fyber.inneractive.sdk.external.InneractiveAdSpotManager of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    private int spots;

    private InneractiveAdSpotManager() {
    }

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public synchronized InneractiveAdSpot createSpot() {
        return new StandInAdSpot(String.valueOf(++spots));
    }
}
