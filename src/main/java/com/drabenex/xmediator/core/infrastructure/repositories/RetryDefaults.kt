package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Backoff

/**
 * Backoff of the native ads' load retry.
 */
object RetryDefaults {
    /**
     * Each read also builds a fresh Backoff: 10 s, doubling, capped at 60 s.
     */
    val backoff: Backoff
        get() = DefaultRetryPolicies.failedRequestRetry
}
