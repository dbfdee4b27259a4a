package com.chartboost.sdk.internal.caching

/**
 * Reasons why cache entries may expire or be evicted.
 */
enum class ExpirationReason {
    /**
     * Entry expired due to TTL (time-to-live) timeout.
     */
    TTL_EXPIRED,

    /**
     * Entry evicted due to cache size limit being exceeded.
     */
    SIZE_LIMIT_EVICTION,

    /**
     * Entry was explicitly removed from cache.
     */
    EXPLICIT_EVICTION,

    /**
     * Entry was removed because the cache was cleared.
     */
    CACHE_CLEARED,

    /**
     * Expiration reason not provided or unknown.
     */
    UNKNOWN
}
