/*
 * Gives the reason an adapter's ad expired, with optional extras; the no-argument constructor sets
 * reason Unknown and extras null.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterExpirationInfo(
    val reason: ExpirationReason,
    val extras: Map<String, Any>? = null
) {

    constructor() : this(ExpirationReason.Unknown, null)

    override fun toString(): String = "AdapterExpirationInfo(reason=$reason, extras=$extras)"
}
