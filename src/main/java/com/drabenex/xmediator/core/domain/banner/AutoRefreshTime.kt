package com.drabenex.xmediator.core.domain.banner

/**
 * When a banner loads its next ad and when that ad may replace the one on screen, in seconds.
 */
sealed class AutoRefreshTime {
    object NotSet : AutoRefreshTime()
    object Disabled : AutoRefreshTime()
    data class Enabled(val loadTime: Int, val refreshTime: Int) : AutoRefreshTime()
}
