/*
 * A frame layout that holds a banner's ad view and publishes, as a state flow, whether it is on
 * screen. Each attach, detach and visibility change recomputes the state, and the state flow
 * ignores a value equal to the current one.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The container a banner's ad view is embedded in; it reports whether it is shown.
 */
class BannerViewable(context: Context) : FrameLayout(context), Viewable {

    private val shown = MutableStateFlow(AdShownState.NotShown)

    override val view: View
        get() = this

    override val beingShownFlow: StateFlow<AdShownState>
        get() = shown

    private fun update() {
        // isShown checks this view's and its ancestors' visibility, while isAttachedToWindow
        // covers the view being removed.
        shown.value = if (isAttachedToWindow && isShown) AdShownState.Shown else AdShownState.NotShown
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        update()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        update()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        update()
    }
}
