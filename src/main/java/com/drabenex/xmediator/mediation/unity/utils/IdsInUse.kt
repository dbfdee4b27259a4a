package com.drabenex.xmediator.mediation.unity.utils

/**
 * The Unity object ids claimed by live loads, each with the owner that claimed it. Shared between
 * threads, so every access is synchronized.
 */
internal class IdsInUse<T : Any> {
    private val owners = mutableMapOf<String, T>()

    @Synchronized
    fun contains(id: String): Boolean = owners.containsKey(id)

    @Synchronized
    fun add(id: String, owner: T) {
        // Adding an id already present replaces its owner.
        owners[id] = owner
    }

    @Synchronized
    fun remove(id: String) {
        owners.remove(id)
    }

    @Synchronized
    fun isOwnedBy(id: String, owner: T): Boolean = owners[id] === owner
}
