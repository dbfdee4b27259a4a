/*
 * The events that drive a banner's state machine.
 */
package com.drabenex.xmediator.core.domain.banner.states

sealed class BannerEvent {
    object Load : BannerEvent()
    object Fill : BannerEvent()
    object NoFill : BannerEvent()
    object RequestFailed : BannerEvent()
    object Destroy : BannerEvent()

    /**
     * Prints the event's class name, such as Load.
     */
    override fun toString(): String = javaClass.simpleName
}
