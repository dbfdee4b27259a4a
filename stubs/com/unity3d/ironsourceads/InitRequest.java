// Stand-in for com.unity3d.ironsourceads.InitRequest of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads;

import java.util.ArrayList;
import java.util.List;

public final class InitRequest {
    private final String appKey;
    private final List<IronSourceAds.AdFormat> legacyAdFormats;
    private final LogLevel logLevel;

    private InitRequest(Builder builder) {
        appKey = builder.appKey;
        legacyAdFormats = builder.legacyAdFormats;
        logLevel = builder.logLevel;
    }

    public String getAppKey() {
        return appKey;
    }

    public static final class Builder {
        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>();
        private LogLevel logLevel = LogLevel.NONE;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) {
            legacyAdFormats = formats;
            return this;
        }

        public Builder withLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public InitRequest build() {
            return new InitRequest(this);
        }
    }
}
