package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * Holder object to wrap the data related to a blocked event
 *
 * @property reason A string to describe why the ad was blocked
 * @property extras A map of extra data that could help to provide more information related to the current ad
 */
class AdQualityAdBlockedInfo(
    val reason: String,
    val extras: Map<String, Any>? = null,
) {
    /**
     * The ad itself is left out of the string; only identifying fields are printed.
     */
    override fun toString(): String = "AdQualityAdBlockedInfo(reason=$reason, extras=$extras)"
}
