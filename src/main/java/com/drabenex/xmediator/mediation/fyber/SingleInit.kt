/*
 * Guards SDK initialization against a conflicting app id. canInitialize compares the incoming app
 * id with the last one passed to saveParams, so the guard only takes effect after saveParams has
 * been called.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class SingleInit {
    private var initParams: FyberInitParams? = null

    fun canInitialize(params: FyberInitParams): Either<AdapterLoadError, Boolean> {
        // let is called without ?., so a null saved id reaches the lambda and passes. Saved "A"
        // and incoming "B" gives ReInitialization, while saved "A" with incoming "A", or nothing
        // saved, gives success carrying InneractiveAdManager.wasInitialized().
        return if (initParams?.appId.let { it != null && it != params.appId }) {
            error(AdapterLoadError.ReInitialization)
        } else {
            success(InneractiveAdManager.wasInitialized())
        }
    }

    fun saveParams(params: FyberInitParams) {
        initParams = params
    }
}
