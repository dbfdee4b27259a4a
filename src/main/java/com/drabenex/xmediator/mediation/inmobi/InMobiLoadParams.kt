/*
 * Builds InMobiLoadParams from a per-load config map. The placement ID is required and must parse
 * as a Long. The bid response is optional and is kept as given. equals and hashCode cover both
 * fields.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class InMobiLoadParams(
    val placementId: Long,
    val bidResponse: String?
) {
    companion object {
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, InMobiLoadParams> {
            // "12345" becomes 12345L; a missing entry or text like "abc" gives null, and parse
            // then returns InvalidConfiguration.
            val placementId = (params["placement_id"] as String?)?.toLongOrNull()
            // When this is null, the adapter's onLoad falls back to a plain load with no bid.
            val bidResponse = params["bid_response"] as String?
            return placementId?.let { InMobiLoadParams(it, bidResponse).success() } ?: AdapterLoadError.InvalidConfiguration.error()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InMobiLoadParams) return false

        if (placementId != other.placementId) return false
        if (bidResponse != other.bidResponse) return false

        return true
    }

    override fun hashCode(): Int {
        var result = placementId.hashCode()
        // A null bid response contributes 0 to the hash.
        result = 31 * result + (bidResponse?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InMobiLoadParams(placementId=$placementId, bidResponse=$bidResponse)"
    }
}
