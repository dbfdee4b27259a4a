package com.weldedor.android.xmediator.core.fullscreen

/**
 * Makes the wrapper of a placement; the wrapper reports its events to [listener].
 */
internal fun interface FullscreenWrapperFactory<T : Any> {
    fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}
