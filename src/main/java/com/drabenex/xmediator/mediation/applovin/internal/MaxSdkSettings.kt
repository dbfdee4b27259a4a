package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.mediation.applovin.AppLovinCustomConfig

/**
 * Applies a config's settings to the AppLovin SDK instance before it is initialized.
 */
object MaxSdkSettings {
    fun configure(context: Context, config: AppLovinCustomConfig) {
        // Only verbose logging is applied. It must run before initialization to affect it.
        AppLovinSdk.getInstance(context).settings.setVerboseLogging(config.verbose)
    }

    /**
     * Another name for configure; it does the same thing.
     */
    fun applyConfig(context: Context, config: AppLovinCustomConfig) = configure(context, config)
}
