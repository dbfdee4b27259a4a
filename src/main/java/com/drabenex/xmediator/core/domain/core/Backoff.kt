package com.drabenex.xmediator.core.domain.core

/**
 * Exponential backoff: each [next] delay is the previous one times [multiplier], from
 * [initialDelayMillis] up to [maxDelayMillis]; [reset] starts the sequence again.
 */
class Backoff(
    private val initialDelayMillis: Long,
    private val multiplier: Double,
    private val maxDelayMillis: Long,
) {
    var attempts: Int = 0
        private set

    private var previous: Long? = null

    fun next(): Long {
        // The first call returns initialDelayMillis unchanged, and the cap applies from the second
        // call on. With 10000, 2.0 and 60000 the delays are 10000, 20000, 40000, 60000, 60000.
        val delay = previous?.let { minOf((it * multiplier).toLong(), maxDelayMillis) } ?: initialDelayMillis
        previous = delay
        attempts++
        return delay
    }

    fun reset() {
        previous = null
        attempts = 0
    }
}
