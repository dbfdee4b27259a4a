/*
 * Defines the banner's states as objects whose next picks the following state, and reports a load
 * on a destroyed banner through a callback. Idle starts loading. Loading ends in Showing on a
 * fill, or back in Idle on no fill or a failed request. Showing can load again, and every state
 * except Destroyed accepts Destroy.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * A banner's states: idle, loading, showing an ad, destroyed. Once destroyed it accepts nothing; a
 * load then calls [onLoadAfterDestroy].
 */
class BannerStateMachine(private val onLoadAfterDestroy: () -> Unit) : StateMachine<BannerEvent>(Idle) {

    object Idle : State<BannerEvent>("Idle") {
        override fun next(event: BannerEvent): State<BannerEvent>? = when (event) {
            BannerEvent.Load -> Loading
            BannerEvent.Destroy -> Destroyed
            else -> null
        }
    }

    object Loading : State<BannerEvent>("Loading") {
        override fun next(event: BannerEvent): State<BannerEvent>? = when (event) {
            // A load while already loading is accepted and keeps the state.
            BannerEvent.Load -> Loading
            BannerEvent.Fill -> Showing
            BannerEvent.NoFill, BannerEvent.RequestFailed -> Idle
            BannerEvent.Destroy -> Destroyed
        }
    }

    object Showing : State<BannerEvent>("Showing") {
        override fun next(event: BannerEvent): State<BannerEvent>? = when (event) {
            BannerEvent.Load -> Loading
            BannerEvent.Fill -> Showing
            BannerEvent.Destroy -> Destroyed
            else -> null
        }
    }

    object Destroyed : State<BannerEvent>("Destroyed") {
        override fun next(event: BannerEvent): State<BannerEvent>? = null
    }

    override fun onRejected(state: State<BannerEvent>, event: BannerEvent) {
        // Other rejected events, such as a fill while idle, are ignored.
        if (state == Destroyed && event == BannerEvent.Load) onLoadAfterDestroy()
    }
}
