/*
 * Describes a successful adapter load: optional creative id and sub-network plus extras, with
 * value-based equality, hashing and a readable toString.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterLoadInfo(
    val creativeId: String? = null,
    val subNetwork: String? = null,
    val extras: Map<String, Any> = emptyMap()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdapterLoadInfo

        if (creativeId != other.creativeId) return false
        if (subNetwork != other.subNetwork) return false
        if (extras != other.extras) return false

        return true
    }

    /**
     * The same three fields feed equals and hashCode, so equal objects hash alike. With both ids
     * null the result is simply extras.hashCode(), which is 0 for the default empty map.
     */
    override fun hashCode(): Int {
        var result = creativeId?.hashCode() ?: 0
        result = 31 * result + (subNetwork?.hashCode() ?: 0)
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String =
        "AdapterLoadInfo[creativeId=$creativeId, subNetwork=$subNetwork, extras=$extras]"
}
