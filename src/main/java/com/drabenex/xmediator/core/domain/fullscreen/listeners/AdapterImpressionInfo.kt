/*
 * Holds an impression's eCPM, which can still be reassigned after construction, plus extras.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterImpressionInfo(
    var ecpm: Float? = null,
    val extras: Map<String, Any> = emptyMap()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals this class. Both fields
        // decide equality and hash, and a null eCPM hashes as 0.
        if (javaClass != other?.javaClass) return false

        other as AdapterImpressionInfo

        if (ecpm != other.ecpm) return false
        if (extras != other.extras) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ecpm?.hashCode() ?: 0
        result = 31 * result + (extras.hashCode())
        return result
    }
}
