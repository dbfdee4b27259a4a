/*
 * Reads a per-ad parameter map into UnityLoadParams, failing with InvalidConfiguration when the
 * placement is missing.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityLoadParams(
    val placementId: String,
    val adString: String?,
    val adStringUrl: String?
) {

    companion object {

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, UnityLoadParams> {
            // Only placement_id is required. A blank value such as "  " is rejected like a missing
            // one, while absent adm and adm_url are kept as null.
            val placementId = params["placement_id"] as String?
            val adString = params["adm"] as String?
            val adStringUrl = params["adm_url"] as String?

            return if (!placementId.isNullOrBlank()) {
                success(UnityLoadParams(placementId, adString, adStringUrl))
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
