/*
 * Holds the per-load request settings read from a raw parameter map, compared by value over all
 * four fields. parse requires a non-blank spot id and leaves the other fields optional.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class FyberLoadParams(
    val spotId: String,
    private val keywords: String?,
    val muteVideo: Boolean?,
    val consent: Consent,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FyberLoadParams) return false
        if (spotId != other.spotId) return false
        if (keywords != other.keywords) return false
        if (muteVideo != other.muteVideo) return false
        if (consent != other.consent) return false
        return true
    }

    override fun hashCode(): Int {
        var result = spotId.hashCode()
        // Null optional fields contribute 0, so two instances with null keywords hash alike.
        result = 31 * result + (keywords?.hashCode() ?: 0)
        result = 31 * result + (muteVideo?.hashCode() ?: 0)
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String =
        "FyberLoadParams(spotId=$spotId, keywords=$keywords, muteVideo=$muteVideo, consent=$consent)"

    companion object {
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, FyberLoadParams> {
            val spotId = params["spot_id"]?.toString()
            val keywords = params["keywords"]?.toString()
            // Unlike resetConsent in FyberInitParams, this stays null when the key is absent, so
            // the adapter can skip setting it. "false" or any text other than a case-insensitive
            // "true" gives false.
            val muteVideo: Boolean? = params["mute_video"]?.toString()?.toBoolean()
            val consent = Consent.fromParams(params)
            // A missing or blank spot_id yields InvalidConfiguration.
            return if (spotId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(FyberLoadParams(spotId, keywords, muteVideo, consent))
            }
        }
    }
}
