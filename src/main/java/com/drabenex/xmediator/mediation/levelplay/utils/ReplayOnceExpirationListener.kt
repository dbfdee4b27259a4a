/*
 * Forwards expiration events to listener. When no listener is set, it holds the latest event and
 * delivers it once to the next non-null listener assigned.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

internal class ReplayOnceExpirationListener : AdapterExpirationListener {

    private var pendingInfo: AdapterExpirationInfo? = null

    var listener: AdapterExpirationListener? = null
        set(value) {
            // The pending event is delivered before the field is stored, and assigning null keeps
            // it pending. Only the most recent undelivered event is kept, because onExpired
            // overwrites pendingInfo.
            pendingInfo?.takeIf { value != null }?.also {
                value?.onExpired(it)
                pendingInfo = null
            }
            field = value
        }

    override fun onExpired(info: AdapterExpirationInfo) {
        listener
            ?.onExpired(info)
            ?: run { pendingInfo = info }
    }
}
