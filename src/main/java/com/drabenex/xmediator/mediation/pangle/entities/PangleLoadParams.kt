/*
 * Checks the per-load parameter map and builds PangleLoadParams from it. It needs a non-blank
 * String placement id and attaches the Consent parsed from the same map. A missing id, a blank id
 * or a value of any other type gives a logged InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

private const val placementIdKey = "placement_id"

data class PangleLoadParams(val placementId: String, val consent: Consent) {

    companion object {
        fun fromMap(params: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {

            val placementId = params[placementIdKey] as? String
            // This runs before the placement check, so it may set Consent.acVendorId even for a
            // map that is rejected.
            val consent = Consent.fromParams(params)

            if (placementId.isNullOrBlank()) {
                // The message embeds the whole map, so every parameter, not just the placement id,
                // ends up in the log.
                XMediatorLogger.error(Category.pangleCategory) { params.errorMessage() }
                return error(AdapterLoadError.InvalidConfiguration)
            }

            return success(PangleLoadParams(placementId, consent))
        }

        private fun Map<String, Any?>.errorMessage() =
            "PangleLoadParams: error on $this"

    }
}
