// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here. The game only checks that one arrived.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
