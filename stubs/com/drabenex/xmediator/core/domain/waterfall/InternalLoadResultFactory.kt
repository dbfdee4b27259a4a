// Stand-in for the ad service's internal-load-result factory (not rebuilt): the result of an ad a
// network loaded by itself in an existing lifecycle, counted in the session stats.
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsRecorder
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import java.util.UUID

class InternalLoadResultFactory(private val stats: SessionStatsRecorder) {
    fun create(lifecycleId: String, previous: InternalLoadResult): InternalLoadResult {
        val old = previous.waterfallResult
        val result = WaterfallResult(lifecycleId, UUID.randomUUID().toString(), old.placementId, old.items)
        stats.recordLoad(previous.placementId)
        return InternalLoadResult(result, previous.placementId, previous.autorefreshConfig, previous.refreshConfiguration)
    }
}
