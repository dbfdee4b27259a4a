/*
 * Carries the per-request values for a Mintegral load, parsed from a raw map by from. The
 * interstitial and rewarded adapters pass it to FullScreenCustomAdapter.load. Only unitId is
 * required.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val rewardId: String,
    val bidToken: String?,
    val consent: Consent
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MintegralLoadParams

        if (unitId != other.unitId) return false
        if (placementId != other.placementId) return false
        if (rewardId != other.rewardId) return false
        if (bidToken != other.bidToken) return false
        if (consent != other.consent) return false

        return true
    }

    /**
     * A null placementId or bidToken contributes 0, which keeps the hash consistent with equals,
     * where two nulls count as equal.
     */
    override fun hashCode(): Int {
        var result = unitId.hashCode()
        result = 31 * result + (placementId?.hashCode() ?: 0)
        result = 31 * result + rewardId.hashCode()
        result = 31 * result + (bidToken?.hashCode() ?: 0)
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String {
        return "MintegralLoadParams(unitId=$unitId, placementId=$placementId, rewardId=$rewardId, bidToken=$bidToken, consent=$consent)"
    }

    companion object {
        /**
         * Values that are absent or not Strings become null through as?. A blank unit_id such as "
         * " gives InvalidConfiguration, while placementId and bidToken are allowed to stay null.
         */
        fun from(params: Map<String, Any>): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            // Defaulted to an empty string because rewardId is non-nullable, unlike placementId
            // and bidToken.
            val rewardId = params["reward_id"] as? String ?: ""
            val bidToken = params["bid_token"] as? String
            val consent = Consent.fromMap(params)

            return if (unitId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    MintegralLoadParams(
                        unitId = unitId,
                        placementId = placementId,
                        rewardId = rewardId,
                        bidToken = bidToken,
                        consent = consent
                    )
                )
            }
        }
    }
}
