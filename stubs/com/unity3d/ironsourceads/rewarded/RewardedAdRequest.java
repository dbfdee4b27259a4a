// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdRequest of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.rewarded;

import com.unity3d.ironsourceads.StandInAdRequest;

public final class RewardedAdRequest extends StandInAdRequest {
    private RewardedAdRequest(String instanceId, String adm) {
        super(instanceId, adm);
    }

    public static final class Builder {
        private final String instanceId;
        private final String adm;

        public Builder(String instanceId, String adm) {
            this.instanceId = instanceId;
            this.adm = adm;
        }

        public RewardedAdRequest build() {
            return new RewardedAdRequest(instanceId, adm);
        }
    }
}
