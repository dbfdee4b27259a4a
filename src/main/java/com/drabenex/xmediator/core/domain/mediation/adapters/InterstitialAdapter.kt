/*
 * Callers drive the ad through load, show and destroy, and each forwards to a protected hook the
 * subclass writes. The subclass reports results through the two listener fields, which the caller
 * sets beforehand.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A full-screen adapter: load, show once, destroy. Subclasses implement the on* hooks.
 */
abstract class InterstitialAdapter : Loadable {
    override var loadListener: LoadableListener? = null
    open var showListener: AdapterShowListener? = null
    open var networkImpressionAware: Boolean = false

    abstract fun isReady(): Boolean

    protected abstract fun onLoad()

    protected abstract fun onShowed(activity: Activity)

    protected abstract fun onDestroy()

    override fun load() = onLoad()

    fun show(activity: Activity) = onShowed(activity)

    /**
     * onDestroy runs while the listeners are still set, and they are cleared only afterwards. Once
     * cleared, the adapter holds no listener references.
     */
    override fun destroy() {
        onDestroy()
        loadListener = null
        showListener = null
    }
}
