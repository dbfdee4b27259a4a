package com.drabenex.xmediator.core.domain.core

/**
 * How a failed banner load is retried; delays are in seconds.
 */
sealed class RetryLoadConfiguration {

    object Disabled : RetryLoadConfiguration()

    /**
     * Values are in seconds. maxDelay caps the growth that multiplier drives.
     */
    data class ExponentialBackoff(
        val initialDelay: Int,
        val multiplier: Float,
        val maxDelay: Int,
    ) : RetryLoadConfiguration()
}
