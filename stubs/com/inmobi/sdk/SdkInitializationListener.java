// Stand-in for com.inmobi.sdk.SdkInitializationListener of the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin), which is not rebuilt here.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** A null error means the SDK initialized. */
    void onInitializationComplete(Error error);
}
