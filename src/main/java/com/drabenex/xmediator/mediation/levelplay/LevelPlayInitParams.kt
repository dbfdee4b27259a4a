/*
 * Builds the adapter's startup settings from a loosely typed parameter map. The only required
 * entry is app_key, and every other setting falls back to a default. Most booleans are read from
 * their string form. Some switches depend only on whether a key is present, not on its value.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

internal data class LevelPlayInitParams(
    val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    val autoReloadFullscreenDisabled: Boolean,
    val automaticRewardedDisabled: Boolean,
    val enableDebugLogs: Boolean,
    val useNewRewardedAPI: Boolean,
    val consent: Consent,
    val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any>,
    val invalidAdValidationDisabled: Boolean
) {
    companion object {
        /**
         * Returns null when disabling is not allowed, which differs from an empty set. The prefix
         * and a trailing "_disabled" are stripped, values are ignored, and names that still
         * contain an underscore are dropped. For example, "adapter_levelplay_admob_disabled" gives
         * "admob", while "adapter_levelplay_test_suite" gives "test_suite" and is discarded. A
         * matching key without the suffix, such as "adapter_levelplay_foo", still gives "foo".
         */
        private fun parseAdaptersDisabled(
            params: Map<String, Any?>,
            adaptersCanBeDisabled: Boolean
        ): Set<String>? {
            if (!adaptersCanBeDisabled) return null
            return params
                .filter { (key, _) -> key.startsWith("adapter_levelplay_") }
                .mapKeys { (key, _) -> key.removePrefix("adapter_levelplay_").removeSuffix("_disabled") }
                .map { it.key }
                .filterNot { it.contains("_") }
                .toSet()
        }

        /**
         * The switch is the key's presence alone. If the properties entry is missing or is not a
         * Map, the result is an empty map.
         */
        private fun parseUserCustomProperties(params: Map<String, Any?>): Map<String, Any> {
            val areCustomPropertiesEnabled = params.containsKey("adapter_levelplay_user_custom_properties_enabled")
            return if (areCustomPropertiesEnabled) {
                params["adapter_user_custom_properties"] as? Map<String, Any> ?: emptyMap()
            } else {
                emptyMap()
            }
        }

        /**
         * A missing or null app_key ends parsing with an InvalidConfiguration error before any
         * other entry is read.
         */
        fun fromParams(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayInitParams> {
            val appKey = params["app_key"]?.toString()
                ?: return AdapterLoadError.InvalidConfiguration.error()

            // String.toBoolean is true only for "true", ignoring case. So "1" or "yes" reads as
            // false, and so does a missing key.
            val debug = params["verbose"]?.toString()?.toBoolean() ?: false
            val testAds = params["test"]?.toString()?.toBoolean() ?: false
            val userId = params["adapter_user_id"]?.toString()
            // A non-numeric floor becomes null instead of failing.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()

            val enableIntegrationTestSuite =
                params["adapter_levelplay_test_suite"]?.toString()?.toBoolean() ?: false

            val autoReloadFullscreenDisabled =
                params["adapter_levelplay_reload_fullscreen_disabled"]?.toString()
                    ?.toBoolean() ?: false

            val automaticRewardedDisabled =
                params["adapter_levelplay_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false

            val enableDebugLogs =
                params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false

            val newRewardedAPIDisabled =
                params["adapter_levelplay_new_rewarded_api_disabled"]?.toString()
                    ?.toBoolean() ?: false

            // The flag is set by presence alone, so even a value of "false" turns it on.
            val adaptersCanBeDisabled =
                params.containsKey("adapter_levelplay_adapters_can_be_disabled")

            // Test mode also turns off invalid-ad validation, whatever this key holds.
            val invalidAdValidationDisabled =
                params.containsKey("adapter_levelplay_invalid_ad_validation_disabled") || testAds

            val adaptersDisabled: Set<String>? =
                parseAdaptersDisabled(params, adaptersCanBeDisabled)

            val userCustomProperties = parseUserCustomProperties(params)

            return LevelPlayInitParams(
                verbose = debug,
                appKey = appKey,
                userId = userId,
                enableIntegrationTestSuite = enableIntegrationTestSuite,
                autoReloadFullscreenDisabled = autoReloadFullscreenDisabled,
                automaticRewardedDisabled = automaticRewardedDisabled,
                enableDebugLogs = enableDebugLogs,
                useNewRewardedAPI = !newRewardedAPIDisabled,
                consent = Consent.fromParams(params),
                priceFloor = priceFloor,
                adaptersCanBeDisabled = adaptersCanBeDisabled,
                adaptersDisabled = adaptersDisabled,
                userCustomProperties = userCustomProperties,
                invalidAdValidationDisabled = invalidAdValidationDisabled
            ).success()
        }
    }
}
