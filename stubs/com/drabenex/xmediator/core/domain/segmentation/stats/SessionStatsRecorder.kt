// Stand-in for the ad service's session-stats recorder (segmentation, not rebuilt): counts this
// session's loads per placement in memory.
package com.drabenex.xmediator.core.domain.segmentation.stats

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class SessionStatsRecorder {
    private val loads = ConcurrentHashMap<String, AtomicInteger>()

    fun recordLoad(placementId: String) {
        loads.getOrPut(placementId) { AtomicInteger() }.incrementAndGet()
    }

    fun loads(placementId: String): Int = loads[placementId]?.get() ?: 0
}
