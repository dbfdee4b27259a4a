// Stand-in for the SDK's ad-provider outcomes (the ad service's ad repository is not in the tree):
// a loaded adapter handed over once, or why no ad was provided.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError

sealed class LoadFailure {
    object AppDisabled : LoadFailure()
    object PlacementDisabled : LoadFailure()
    class NoFill(val waterfallResult: WaterfallResult) : LoadFailure()
    class RequestFailed(val error: HttpError) : LoadFailure()
}

/** The LoadError a load listener is told for this failure. */
fun LoadFailure.toLoadError(): LoadError = when (this) {
    LoadFailure.AppDisabled -> LoadError.AppDisabled
    LoadFailure.PlacementDisabled -> LoadError.PlacementDisabled
    is LoadFailure.NoFill -> LoadError.NoFill
    is LoadFailure.RequestFailed -> LoadError.RequestFailed(error)
}

class LoadedAd(private val adapter: Any, private val result: InternalLoadResult) {
    private var consumed = false

    /** Hands the loaded adapter over; a LoadedAd is consumed once. */
    fun consume(): Any {
        check(!consumed) { "LoadedAd already consumed" }
        consumed = true
        return adapter
    }

    fun internalLoadResult(): InternalLoadResult = result
}

/** A native waterfall's winner: its adapter and the waterfall result. */
class WaterfallLoadSuccess(val loadable: com.drabenex.xmediator.core.domain.mediation.adapters.Loadable, val adInfo: WaterfallResult)

/** Why a native waterfall gave no ad. */
class WaterfallLoadError(val failure: LoadFailure) {
    override fun toString(): String = "WaterfallLoadError(${failure.javaClass.simpleName})"
}
