/*
 * Extracts the ad unit and the bid markup needed to load a Moloco ad, and fails with
 * AdapterLoadError.InvalidConfiguration when either is absent.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoLoadParams(
    val placement: String,
    val bidResponse: String,
) {
    companion object {

        private fun invalidConfigError() = error(AdapterLoadError.InvalidConfiguration)

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, MolocoLoadParams> {
            // A missing key, or a value that is not a String such as a number, returns the error
            // early, and the placement is checked first.
            val placement = params["adunit_id"] as? String ?: return invalidConfigError()
            val bidResponse = params["bid_adm"] as? String ?: return invalidConfigError()

            return MolocoLoadParams(placement, bidResponse).let(::success)
        }
    }
}
