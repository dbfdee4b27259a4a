/*
 * Validates the raw network parameter map into Chartboost start-up credentials and returns either
 * InvalidConfiguration or a ChartboostInitParams wrapped in Either.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.getCategoryName

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
    val verbose: Boolean
) {

    companion object {

        internal fun fromMap(
            params: Map<String, Any>?
        ): Either<AdapterLoadError, ChartboostInitParams> {
            // Each value must be a String or absent; a value of another type makes the cast throw
            // instead of yielding an error result.
            val appId = params?.get("app_id") as String?
            val appSignature = params?.get("app_signature") as String?
            val verbose = (params?.get("verbose") as String?)?.toBoolean() ?: false

            // isNullOrBlank rejects null, empty and whitespace-only values, and losing either
            // credential fails the whole parse after logging the map.
            return if (appId.isNullOrBlank() || appSignature.isNullOrBlank()) {
                XMediatorLogger.error(Category.getCategoryName()) { "onFailedToCreateInitParams: with params -> $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(
                    appId = appId,
                    appSignature = appSignature,
                    verbose = verbose
                ))
            }
        }
    }
}
