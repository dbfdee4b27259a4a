// Part of the stand-in for the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of
// com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: what its ad requests share, and how
// their loaders load them. No network: the request's ad (its bid payload) loads at once, on the main
// thread after the call returns.
package com.unity3d.ironsourceads;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.function.Consumer;

public abstract class StandInAdRequest {
    private static int ads;
    private final String instanceId;
    private final String adm;

    protected StandInAdRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getAdm() {
        return adm;
    }

    /** What the loaders do: the loaded ad's info, or the error when there is no bid payload. */
    public void load(Consumer<AdInfo> loaded, Consumer<IronSourceError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adm == null || adm.isEmpty()) {
                failed.accept(new IronSourceError(510, "No bid payload"));
            } else {
                loaded.accept(new AdInfo(String.valueOf(++ads), instanceId));
            }
        });
    }
}
