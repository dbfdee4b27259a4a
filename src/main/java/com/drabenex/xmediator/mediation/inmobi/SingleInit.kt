/*
 * Guards InMobi initialization so it happens with at most one SDK key per instance. initialize
 * only checks the given params against the stored ones and never stores anything; setInitParams
 * records them. The caller must call setInitParams after a successful init, or later checks see
 * nothing.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {
    /**
     * While this is null, initialize returns success(false). Once set, the same key returns
     * success(true) even if verbose differs, and a different key returns ReInitialization.
     */
    private var initParams: InMobiInitParams? = null

    // Fails if already initialized with another SDK key; otherwise tells whether it was initialized before.
    fun initialize(params: InMobiInitParams): Either<AdapterLoadError, Boolean> = initParams
        ?.takeUnless { it.sdkKey == params.sdkKey }?.let { AdapterLoadError.ReInitialization.error() } ?: initParams.let { previousInitParams ->
        (previousInitParams != null).success()
    }

    fun setInitParams(initParams: InMobiInitParams) {
        this.initParams = initParams
    }
}
