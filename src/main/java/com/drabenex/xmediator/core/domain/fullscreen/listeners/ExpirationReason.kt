/*
 * Closed set of expiration causes: two singletons with fixed display names, and a data class
 * carrying the ad-quality block message.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

sealed class ExpirationReason {
    object Unknown : ExpirationReason() {
        override fun toString(): String = "ExpirationReason.Unknown"
    }
    object Time : ExpirationReason() {
        override fun toString(): String = "ExpirationReason.Time"
    }
    data class BlockedByAdQuality(val reason: String): ExpirationReason()
}
