package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * The events of one fullscreen wrapper that drive its placement's reload cycle.
 */
internal interface AutoLoadingFullscreenListener {
    fun onLoaded(loadResult: LoadResult)

    /**
     * Takes no error. TaggingFullscreenListener drops the load error before calling it.
     */
    fun onFailedToLoad()

    fun onFailedToShow(showError: ShowError)

    fun onDismissed()

    fun onExpired()
}
