/*
 * Builds the SDK start-up parameters from the network's config map. A missing, non-string or blank
 * `distributor_id` yields `InvalidConfiguration`. Otherwise the id is returned together with the
 * consent parsed from the same map.
 */
package com.drabenex.xmediator.mediation.draratix

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class DraraTixInitParams(
    val distributorId: String,
    val consent: Consent
) {
    companion object {

        fun parse(
            params: Map<String, Any?>
        ): Either<AdapterLoadError, DraraTixInitParams> {
            val distributorId = params["distributor_id"] as? String
            val consent = Consent.parse(params)
            // `isNullOrBlank` rejects both a missing id and one such as "  ". A numeric value such
            // as 123 also fails, because `as? String` makes it null.
            return if (distributorId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    DraraTixInitParams(
                        distributorId,
                        consent
                    )
                )
            }
        }
    }
}
