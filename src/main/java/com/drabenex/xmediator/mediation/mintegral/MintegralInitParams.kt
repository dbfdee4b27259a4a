/*
 * Holds the app id, app key and consent needed to start the Mintegral SDK. It is built from a raw
 * config map through from, which returns either the params or an InvalidConfiguration error.
 * Equality and hashing cover all three fields, so two instances read from the same map compare
 * equal.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val consent: Consent
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MintegralInitParams

        if (appId != other.appId) return false
        if (appKey != other.appKey) return false
        if (consent != other.consent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + appKey.hashCode()
        result = 31 * result + consent.hashCode()
        return result
    }

    override fun toString(): String {
        return "MintegralInitParams(appId=$appId, appKey=$appKey, consent=$consent)"
    }

    companion object {
        /**
         * Both keys must map to non-blank Strings. A value of another type, such as the Int 123
         * under app_id, is turned into null by as? and yields InvalidConfiguration. Consent is
         * read from the same map whatever the outcome.
         */
        fun from(params: Map<String, Any>): Either<AdapterLoadError, MintegralInitParams> {
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            val consent = Consent.fromMap(params)

            return if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    MintegralInitParams(
                        appId = appId,
                        appKey = appKey,
                        consent = consent
                    )
                )
            }
        }
    }
}
