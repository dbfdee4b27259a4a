// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    /**
     * Values are plain strings here, not AdapterStatus objects as in the real map.
     */
    private final Map<String, String> adapterStatusMap;

    public InitializationStatus(Map<String, String> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    /** Adapter class name to its state ("READY"). */
    public Map<String, String> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
