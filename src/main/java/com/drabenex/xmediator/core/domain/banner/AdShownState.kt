package com.drabenex.xmediator.core.domain.banner

/**
 * Whether a banner's view is on screen.
 */
enum class AdShownState {
    Shown,
    NotShown,
}
