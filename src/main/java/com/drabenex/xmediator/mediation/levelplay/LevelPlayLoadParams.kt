/*
 * Turns a raw ad-load param map into typed LevelPlayLoadParams. The only required key is
 * "adunit_id", and without it parse returns InvalidConfiguration. All other fields fall back to
 * null, false or an empty map when their keys are missing or malformed.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

internal data class LevelPlayLoadParams(
    val adUnitId: String,
    val consent: Consent,
    val adSpace: String?,
    val priceFloor: Double?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val userCustomProperties: Map<String, Any?>
) {
    companion object {
        /**
         * Values are read through toString. For example, an adunit_id of 123 becomes "123", and a
         * "_pf" of "abc" gives a null floor. Autorefresh is true when either autorefresh key reads
         * "true" in any case.
         */
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayLoadParams> =
            params["adunit_id"]?.toString()?.let { adUnitId ->
                LevelPlayLoadParams(
                    adUnitId = adUnitId,
                    consent = Consent.fromParams(params),
                    adSpace = params["adapter_ad_space"]?.toString(),
                    priceFloor = params["_pf"]?.toString()?.toDoubleOrNull(),
                    apsSlotId = params["aps_slot_id"]?.toString(),
                    enableAutorefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false || params["adapter_levelplay_enable_autorefresh"]?.toString()?.toBoolean() ?: false,
                    userCustomProperties = extractUserCustomProperties(params),
                ).success()
            } ?: AdapterLoadError.InvalidConfiguration.error()

        /**
         * The properties are used only when the enabling key is present, whatever its value, and
         * when "adapter_user_custom_properties" is a Map. Otherwise the result is an empty map.
         */
        private fun extractUserCustomProperties(params: Map<String, Any?>) =
            if (params.containsKey("adapter_levelplay_user_custom_properties_enabled")) ((params["adapter_user_custom_properties"] as? Map<String, Any?>) ?: mapOf()) else mapOf()
    }
}
