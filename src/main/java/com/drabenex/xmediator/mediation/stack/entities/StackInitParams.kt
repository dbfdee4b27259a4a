/*
 * Turns the adapter's raw init parameter map into typed settings for the stack network, and parses
 * consent from the same map. Only the seller id is required. Without it, the result is an
 * initialization error instead of a params object.
 */
package com.drabenex.xmediator.mediation.stack.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class StackInitParams(
    val sellerId: String,
    val storeUrl: String?,
    val storeId: String?,
    val consent: Consent,
    val test: Boolean,
    val verbose: Boolean
) {
    companion object {
        private const val SELLER_ID = "seller_id"
        private const val STORE_URL = "store_url"
        private const val STORE_ID = "store_id"
        private const val TEST = "test"
        private const val VERBOSE = "verbose"

        fun fromParams(params: Map<String, Any?>): Either<AdapterLoadError, StackInitParams> {
            // A seller id stored as a non-String, such as a number, counts as missing.
            val sellerId = params[SELLER_ID] as? String
            val storeUrl = params[STORE_URL] as? String
            val storeId = params[STORE_ID] as? String
            val consent = Consent.fromParams(params)
            // A missing key gives the text "null" here, so the flag is false. Both a Boolean true
            // and the string "true" in any letter case become true.
            val test = params[TEST].toString().toBoolean()
            val verbose = params[VERBOSE].toString().toBoolean()

            if (sellerId != null) {
                return StackInitParams(sellerId, storeUrl, storeId, consent, test, verbose).success()
            } else {
                return AdapterLoadError.Initialization.error()
            }
        }
    }
}
