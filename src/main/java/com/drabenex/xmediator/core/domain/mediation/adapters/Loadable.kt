package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * An adapter that loads one ad and reports the outcome to its [loadListener].
 */
interface Loadable {
    /**
     * InterstitialAdapter clears this on destroy, so later load events reach no one.
     */
    var loadListener: LoadableListener?
    fun load()
    fun destroy()
}
