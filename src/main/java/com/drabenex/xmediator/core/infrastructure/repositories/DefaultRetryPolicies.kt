package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Backoff

/**
 * Backoff used to retry a failed ad request.
 */
object DefaultRetryPolicies {
    /**
     * A getter, so each read builds a fresh Backoff with its own attempt count.
     */
    val failedRequestRetry: Backoff
        get() = Backoff(initialDelayMillis = 10_000L, multiplier = 2.0, maxDelayMillis = 60_000L)
}
