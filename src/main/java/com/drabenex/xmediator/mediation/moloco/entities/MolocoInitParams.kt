/*
 * Checks the initialization parameter map and turns it into MolocoInitParams, returning either the
 * parsed value or AdapterLoadError.Initialization. The app key and the two bid mediation strings
 * are required, while the test flag, the verbose flag and the consent fall back to defaults
 * instead of failing.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoInitParams(
    val appKey: String,
    val name: String,
    val version: String,
    val consent: Consent,
    val test: Boolean,
    val verbose: Boolean,
) {

    companion object {

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, MolocoInitParams> {
            val appKey = params["app_key"] as? String
            val name = params["bid_mediation_name"] as? String
            val version = params["bid_mediation_version"] as? String
            // Any value is turned into text first, so a Boolean true or the string "TRUE" gives
            // true, while a missing key becomes "null" and gives false.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()
            val consent = Consent.parse(params)
            return when {
                // The non-null assertions hold because areValid has just checked these three
                // values.
                areValid(appKey, name, version) -> MolocoInitParams(
                    appKey = appKey!!,
                    name = name!!,
                    version = version!!,
                    consent = consent,
                    test = test,
                    verbose = verbose
                ).let(::success)

                else -> error(AdapterLoadError.Initialization)
            }
        }

        /**
         * True only when every given value is non-null; a value that was not a String has already
         * become null through the casts above.
         */
        private fun areValid(vararg fields: String?) = fields.none { it == null }
    }
}
