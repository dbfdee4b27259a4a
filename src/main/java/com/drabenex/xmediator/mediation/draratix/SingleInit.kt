/*
 * Decides, without starting the SDK itself, whether DraraTix initialization can be treated as done
 * for the given parameters. These are compared with any stored ones. A different distributor id is
 * an error, and a changed child-directed flag returns false. Otherwise the result mirrors whether
 * the SDK reports `INITIALIZATION_COMPLETE`.
 */
package com.drabenex.xmediator.mediation.draratix

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixState

internal class SingleInit {

    /**
     * While this is null, both comparisons in `initialize` are skipped and only the SDK state
     * decides the result.
     */
    private var initParams: DraraTixInitParams? = null

    fun initialize(params: DraraTixInitParams): Either<AdapterLoadError, Boolean> {
        val initParams = this.initParams
        if (initParams != null && initParams.distributorId != params.distributorId) return error(
            AdapterLoadError.ReInitialization
        )
        // The flags are nullable, so stored null against a new false also counts as changed and
        // returns false.
        if (initParams != null && initParams.consent.isChildDirected != params.consent.isChildDirected) return success(
            false
        )
        val isInitialized = DraraTix.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE
        return success(isInitialized)
    }

}
