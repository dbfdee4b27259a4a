/*
 * Guards against starting Unity with a second game id. initialize only checks and never records
 * params. Callers must call setInitParams for the check to compare against anything.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.UnityAds

internal class SingleInit {
    private var initParams: UnityInitParams? = null
    /**
     * Success carries whether Unity already reports itself as initialized. A game id that differs
     * from the stored one returns ReInitialization.
     */
    fun initialize(params: UnityInitParams): Either<AdapterLoadError, Boolean> =
        if (initParams == null || initParams?.gameId == params.gameId) {
            UnityAds.isInitialized().success()
        } else {
            AdapterLoadError.ReInitialization.error()
        }

    fun setInitParams(params: UnityInitParams) {
        initParams = params
    }
}
