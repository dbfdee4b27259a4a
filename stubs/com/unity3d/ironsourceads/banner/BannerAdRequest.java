// Stand-in for com.unity3d.ironsourceads.banner.BannerAdRequest of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.banner;

import android.content.Context;

import com.unity3d.ironsourceads.AdSize;
import com.unity3d.ironsourceads.StandInAdRequest;

public final class BannerAdRequest extends StandInAdRequest {
    private final Context context;
    private final AdSize size;

    private BannerAdRequest(Builder builder) {
        super(builder.instanceId, builder.adm);
        context = builder.context;
        size = builder.size;
    }

    public Context getContext() {
        return context;
    }

    public AdSize getSize() {
        return size;
    }

    public static final class Builder {
        private final Context context;
        private final String instanceId;
        private final String adm;
        private final AdSize size;

        public Builder(Context context, String instanceId, String adm, AdSize size) {
            this.context = context;
            this.instanceId = instanceId;
            this.adm = adm;
            this.size = size;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}
