package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Decides whether a Mintegral initialization may go ahead, judged against the params stored by
 * setInitParams. initialize only compares and never stores.
 */
internal class SingleInit {
    private var initParams: MintegralInitParams? = null

    /**
     * Returns false when nothing is stored and true when the stored appId and appKey match.
     * Otherwise it returns ReInitialization. Consent is not compared.
     */
    fun initialize(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        return when {
            initParams == null -> success(false)
            initParams
                ?.takeIf { it.appId != params.appId || it.appKey != params.appKey }
                ?.let { error(AdapterLoadError.ReInitialization) } != null -> error(AdapterLoadError.ReInitialization)
            else -> success(true)
        }
    }

    fun setInitParams(params: MintegralInitParams) {
        this.initParams = params
    }

}
