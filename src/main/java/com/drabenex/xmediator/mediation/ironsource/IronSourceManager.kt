package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Keeps a weak reference to a single [T] listener per instance id, so the notification events
 * received from IronSource can be forwarded to the adapter that registered for that instance.
 */
internal abstract class IronSourceManager<T> {

    /**
     * Weak values, so an adapter that is never unregistered does not stay alive here; its entry
     * then reads as not loaded.
     */
    private val referenceMap = HashMap<String, WeakReference<T>>()

    /**
     * True only while the registered listener is still reachable, so a collected listener frees
     * the id for a new register.
     */
    private fun isLoaded(placementId: String) = referenceMap[placementId]?.get() != null

    private fun isRegisteredTo(placementId: String, listener: T) =
        referenceMap[placementId]?.get() == listener

    private fun store(placementId: String, listener: T) {
        referenceMap[placementId] = WeakReference(listener)
    }

    fun get(instanceId: String): T? = referenceMap[instanceId]?.get()

    @Synchronized
    fun register(instanceId: String, listener: T): Boolean =
        when {
            // At most one live listener per instance id; a second register is refused rather than
            // replacing the first.
            isLoaded(instanceId) -> false
            else -> {
                store(instanceId, listener)
                true
            }
        }

    @Synchronized
    fun unregister(instanceId: String, listener: T) {
        // Compared by equality with the stored listener, so a stale adapter cannot remove the
        // listener of a newer one for the same id.
        if (isRegisteredTo(instanceId, listener)) {
            referenceMap -= instanceId
        }
    }
}
