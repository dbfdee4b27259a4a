// Stand-in for com.applovin.sdk.AppLovinSdkInitializationConfiguration of the AppLovin MAX SDK
// (com.applovin:applovin-sdk, 12 and later), which is not rebuilt here.
package com.applovin.sdk;

/**
 * In this stub the builder keeps only the SDK key and mediation provider, and the built
 * configuration offers no getters for either.
 */
public final class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
