/*
 * Builds per-load parameters: the placement id plus the consent parsed from the same map. A
 * missing, non-string or blank `placement_id` yields `InvalidConfiguration`.
 */
package com.drabenex.xmediator.mediation.draratix

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class DraraTixLoadParams(
    val placementId: String,
    val consent: Consent
) {
    companion object {
        fun parse(
            params: Map<String, Any?>
        ): Either<AdapterLoadError, DraraTixLoadParams> {
            val placementId = params["placement_id"] as? String
            val consent = Consent.parse(params)
            // For example, `placement_id` = 42 (an Int) becomes null through `as? String`. That
            // null, like "", fails here.
            return if (placementId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    DraraTixLoadParams(
                        placementId,
                        consent
                    )
                )
            }
        }
    }
}
