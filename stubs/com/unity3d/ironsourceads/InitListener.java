// Stand-in for com.unity3d.ironsourceads.InitListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(IronSourceError error);
}
