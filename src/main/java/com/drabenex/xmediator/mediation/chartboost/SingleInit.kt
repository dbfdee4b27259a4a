/*
 * Remembers the first Chartboost app credentials passed to initializeOnce and returns
 * ReInitialization for any later call whose app ID or signature differs; a matching call succeeds
 * and overwrites the stored params.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams

internal class SingleInit {
    private var initParams: ChartboostInitParams? = null

    fun initializeOnce(params: ChartboostInitParams): Either<AdapterLoadError.ReInitialization, Boolean> {
        val currentParams = initParams
        // For example, stored appId "a" and new appId "b" with the same signature returns the
        // error and keeps "a" stored.
        return if (currentParams != null && currentParams.takeIf { it.appId != params.appId || it.appSignature != params.appSignature } != null) {
            error(AdapterLoadError.ReInitialization)
        } else {
            // True means params were already recorded, false means none were. This method then
            // stores params.
            success((initParams != null).also { initParams = params })
        }
    }
}
