package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The MAX postbid network's config: the AppLovin settings of its params; which MAX formats the
 * last MAX config enables is read through the companion.
 */
class MaxConfig(config: AppLovinCustomConfig) : AppLovinCustomConfig(
    config.sdkKey, config.mediationName, config.adapterVersion, config.verbose, config.logTag
) {
    object ConfigParser {
        /**
         * This also overwrites the shared MAX format flags, then copies the fields into a
         * MaxConfig. An error passes through unchanged.
         */
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, MaxConfig> =
            AppLovinCustomConfig.parseMax(params).map(::MaxConfig)
    }

    companion object {
        /**
         * The value is read at each access, so a later parseMax changes what these return.
         */
        val interstitialEnabled get() = AppLovinCustomConfig.maxInterstitialEnabled
        val rewardedEnabled get() = AppLovinCustomConfig.maxRewardedEnabled
        val bannerEnabled get() = AppLovinCustomConfig.maxBannerEnabled
        val appOpenEnabled get() = AppLovinCustomConfig.maxAppOpenEnabled
        val nativeEnabled get() = AppLovinCustomConfig.maxNativeEnabled
    }
}
