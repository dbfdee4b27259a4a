package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

/**
 * One fullscreen ad of type [T] for one placement, as AutoLoadingFullscreen drives it.
 */
internal interface FullscreenWrapper<T : Any> {
    fun isReady(): Boolean

    fun load()

    /**
     * A null adSpace means showing without an ad space.
     */
    fun show(activity: Activity, adSpace: String?)

    fun destroy()
}
