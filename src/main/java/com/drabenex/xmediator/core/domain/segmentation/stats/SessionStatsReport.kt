package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The user's sessions summed up: how many, how long, and per ad type the impressions, eCPM sum,
 * closes and display time (null where an ad type has no closes or duration).
 */
data class SessionStatsReport(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val adTypeStats: Map<AdType, AdTypeStats>,
) {
    /**
     * totalCloses and sumDurationMs are null, not 0, for ad types the stats table keeps no closes
     * or duration for: banner and native.
     */
    data class AdTypeStats(
        val impressions: Int,
        val sumEcpm: Double,
        val totalCloses: Int?,
        val sumDurationMs: Long?,
    )
}
