/*
 * Builds AppLovin SDK settings from a network's init params map and, for the MAX networks, also
 * records per-format switches in process-wide companion fields. parse only requires a non-blank
 * "sdk_key" and otherwise always succeeds. parseMax first overwrites all five format flags from
 * the same params and then delegates to parse with the MAX log tag and a fixed adapter version.
 * Because the flags are written before the key check, they reflect the latest MAX params even when
 * that config is rejected. MaxConfig reads those flags through its own companion.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinConstants

/**
 * The AppLovin SDK settings taken from a network's init params: the SDK key, the mediation name
 * and adapter version reported to AppLovin, and verbose logging.
 */
open class AppLovinCustomConfig(
    val sdkKey: String,
    val mediationName: String,
    val adapterVersion: String,
    val verbose: Boolean,
    val logTag: Category,
) {
    /**
     * Leaves out logTag, and the SDK key is printed in full.
     */
    override fun toString(): String =
        "AppLovinCustomConfig(sdkKey=$sdkKey, mediationName=$mediationName, adapterVersion=$adapterVersion, verbose=$verbose)"

    companion object {
        /**
         * Reported as adapterVersion for every config that parseMax builds, whatever the params
         * hold.
         */
        private const val MAX_ADAPTER_VERSION = "13.6.2.5"

        /**
         * Which MAX ad formats the last MAX config enables; a format is on unless its
         * "adapter_max_<format>_disabled" key is present.
         */
        var maxInterstitialEnabled = true
        var maxRewardedEnabled = true
        var maxBannerEnabled = true
        var maxAppOpenEnabled = true
        var maxNativeEnabled = true

        fun parse(
            params: Map<String, Any?>,
            mediationName: String,
            adapterVersion: String,
            logTag: Category,
        ): Either<AdapterLoadError, AppLovinCustomConfig> {
            val sdkKey = params["sdk_key"]?.toString()
            // Only a case-insensitive "true" gives true. For example, "yes" and 1 both give false,
            // and a missing key also gives false.
            val verbose = params["verbose"]?.toString()?.toBoolean() ?: false
            // A whitespace-only key is rejected like a missing one, and the whole params map is
            // logged, not just the key.
            return if (sdkKey.isNullOrBlank()) {
                XMediatorLogger.error(logTag) { "onFailedToCreateInitParams: with params -> $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(AppLovinCustomConfig(sdkKey, mediationName, adapterVersion, verbose, logTag))
            }
        }

        /**
         * The MAX networks' config: also records which formats are enabled.
         */
        fun parseMax(params: Map<String, Any?>): Either<AdapterLoadError, AppLovinCustomConfig> {
            // A key that is present disables its format whatever its value is, even false or null.
            // These flags change even when parse below fails.
            maxInterstitialEnabled = !params.containsKey("adapter_max_interstitial_disabled")
            maxRewardedEnabled = !params.containsKey("adapter_max_rewarded_disabled")
            maxBannerEnabled = !params.containsKey("adapter_max_banner_disabled")
            maxAppOpenEnabled = !params.containsKey("adapter_max_app_open_disabled")
            maxNativeEnabled = !params.containsKey("adapter_max_native_disabled")
            // Falls back to "XMediator" when "mediation_name" is absent or maps to null.
            return parse(
                params,
                params["mediation_name"]?.toString() ?: "XMediator",
                MAX_ADAPTER_VERSION,
                AppLovinConstants.maxLogTag
            )
        }
    }
}
