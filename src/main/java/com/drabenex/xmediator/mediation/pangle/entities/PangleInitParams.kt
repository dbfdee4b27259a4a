/*
 * Checks the Pangle init parameter map and builds PangleInitParams from it. When the app id is
 * missing, it logs the map and returns InvalidConfiguration. Otherwise it bundles the app id, a
 * debug flag and the Consent parsed from the same map.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

private const val appIdKey = "app_id"
private const val testKey = "test"

data class PangleInitParams(val appId: String, val debug: Boolean, val consent: Consent) {

    companion object {
        fun fromMap(params: Map<String, Any?>): Either<AdapterLoadError, PangleInitParams> {

            val appId = params[appIdKey] as? String
            // A missing value turns into the text "null", which toBoolean reads as false. Only a
            // case-insensitive "true", whether stored as a String or a Boolean, gives true.
            val debug = params[testKey].toString().toBoolean()
            // This runs before the app id check, so the shared AC vendor id can be cached even
            // when this call returns an error.
            val consent = Consent.fromParams(params)

            // A blank id such as "  " counts as missing, the same as a non-String value.
            if (appId.isNullOrBlank()) {
                XMediatorLogger.error(Category.pangleCategory) { params.errorMessage() }
                return error(AdapterLoadError.InvalidConfiguration)
            }

            return success(PangleInitParams(appId, debug, consent))
        }

        private fun Map<String, Any?>.errorMessage() =
            "PangleInitParams: error on $this"
    }
}
