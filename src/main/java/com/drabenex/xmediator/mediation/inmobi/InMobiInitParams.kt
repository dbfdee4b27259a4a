/*
 * Builds InMobiInitParams from a raw config map and gives them value equality. parse returns
 * InvalidConfiguration when the map is null or "account_id" is missing or blank, and otherwise
 * returns success with the key and verbose flag. equals and hashCode both cover the two fields.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class InMobiInitParams(
    val sdkKey: String,
    val verbose: Boolean
) {
    companion object {
        fun parse(params: Map<String, Any?>?): Either<AdapterLoadError, InMobiInitParams> {
            return if (params == null) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                // The `as String?` cast throws instead of returning an error when the value is
                // present but is not a String.
                val sdkKey = params["account_id"] as String?
                val verbose = (params["verbose"] as String?)?.toBoolean() ?: false
                if (sdkKey.isNullOrBlank()) {
                    AdapterLoadError.InvalidConfiguration.error()
                } else {
                    InMobiInitParams(sdkKey, verbose).success()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InMobiInitParams) return false

        if (sdkKey != other.sdkKey) return false
        return verbose == other.verbose
    }

    override fun hashCode(): Int {
        var result = sdkKey.hashCode()
        // This is the usual 31-multiplier combination, so equal key and flag pairs hash the same.
        result = 31 * result + verbose.hashCode()
        return result
    }

    override fun toString(): String {
        return "InMobiInitParams(sdkKey=$sdkKey, verbose=$verbose)"
    }
}
