// Stand-in for com.chartboost.sdk.Mediation of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk;

public class Mediation {
    private final String mediationType;
    private final String libraryVersion;
    private final String adapterVersion;

    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
        this.mediationType = mediationType;
        this.libraryVersion = libraryVersion;
        this.adapterVersion = adapterVersion;
    }
}
