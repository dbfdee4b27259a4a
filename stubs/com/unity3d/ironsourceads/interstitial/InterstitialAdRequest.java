// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdRequest of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.interstitial;

import com.unity3d.ironsourceads.StandInAdRequest;

public final class InterstitialAdRequest extends StandInAdRequest {
    private InterstitialAdRequest(String instanceId, String adm) {
        super(instanceId, adm);
    }

    public static final class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(instanceId, adm);
        }
    }
}
