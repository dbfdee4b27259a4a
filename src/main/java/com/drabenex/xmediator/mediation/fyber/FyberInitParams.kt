/*
 * Holds the SDK start-up settings read from a raw parameter map, with value equality and a hash
 * over all three fields. parse is the only validating entry point. It returns an error for a
 * missing app id and otherwise a success that carries the parsed instance.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class FyberInitParams(
    val appId: String,
    val resetConsent: Boolean,
    val consent: Consent,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FyberInitParams) return false
        if (appId != other.appId) return false
        if (resetConsent != other.resetConsent) return false
        if (consent != other.consent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + resetConsent.hashCode()
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String =
        "FyberInitParams(appId=$appId, resetConsent=$resetConsent, consent=$consent)"

    companion object {
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, FyberInitParams> {
            val appId = params["app_id"]?.toString()
            // toBoolean is case-insensitive, so "TRUE" gives true, while "yes", any other text or
            // a missing key gives false.
            val resetConsent = params["reset_consent"]?.toString()?.toBoolean() ?: false
            val consent = Consent.fromParams(params)
            // A null, empty or whitespace-only app_id such as "  " yields InvalidConfiguration,
            // even though resetConsent and consent were already parsed.
            return if (appId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(FyberInitParams(appId, resetConsent, consent))
            }
        }
    }
}
