// Stand-in for the SDK's api ExpirationListener (not in the tree): told when a loaded fullscreen ad
// expired before being shown.
package com.drabenex.xmediator.core.api.listeners

fun interface ExpirationListener {
    fun onExpired()
}
