/*
 * Builds the per-load Chartboost parameters from the ad source map: a required ad location plus a
 * Mediation descriptor, returned through Either so that a bad map becomes InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.getCategoryName

internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation
) {

    companion object {

        internal fun fromMap(
            params: Map<String, Any>
        ): Either<AdapterLoadError, ChartboostLoadParams> {
            // Unlike the init parser, the map itself is non-null here; the mediation name falls
            // back to "XMediator" when the key is missing or its value is null.
            val location = params["ad_location"] as String?
            val mediationName = params["mediation_name"] as String?
                ?: "XMediator"

            // Only the location is validated: null, empty or whitespace-only logs a warning and
            // fails the load configuration.
            return if (location.isNullOrBlank()) {
                XMediatorLogger.warning(Category.getCategoryName()) { "onFailedToCreateLoadParams: with params -> $params " }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    ChartboostLoadParams(
                        location,
                        Mediation(mediationName, "1.146.0", "9.12.1.0")
                    )
                )
            }
        }
    }

}
