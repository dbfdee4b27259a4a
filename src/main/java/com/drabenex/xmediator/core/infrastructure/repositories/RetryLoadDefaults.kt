package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration

/**
 * Retry configurations used when the server sends none.
 */
object RetryLoadDefaults {
    /**
     * These are seconds, matching DefaultRetryPolicies' 10000 ms start and 60000 ms cap.
     */
    val banner: RetryLoadConfiguration = RetryLoadConfiguration.ExponentialBackoff(
        initialDelay = 10,
        multiplier = 2f,
        maxDelay = 60,
    )
}
