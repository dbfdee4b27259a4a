// Stand-in for the SDK core's AdapterExpirationListener (ad-service core, not in the tree): told by an
// adapter when its loaded ad expired.
package com.drabenex.xmediator.core.domain.fullscreen.listeners

fun interface AdapterExpirationListener {
    fun onExpired(info: AdapterExpirationInfo)
}
