/*
 * Callback contract for a load outcome: implementers must handle success and failure, while
 * prebidding results are optional.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

/**
 * xMediator load listener
 */
interface LoadListener {

    fun onLoaded(loadResult: LoadResult)

    /**
     * The loadResult may be null when a load fails.
     */
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    fun onPrebiddingFinished(result: PrebiddingResults) = Unit
}
