package com.drabenex.xmediator.core.domain.banner

/**
 * A banner adapter that can be told the ad space while its ad is on screen.
 */
interface AdSpaceUpdatable {
    fun updateAdSpace(adSpace: String?)
}
