// Stand-in for the ad service's waterfall-result providers (impression tracking, not rebuilt): the
// load result an impression is reported for.
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

open class WaterfallResultProvider(private val result: InternalLoadResult) {
    open fun result(): InternalLoadResult = result
}

class FixedWaterfallResultProvider(result: InternalLoadResult) : WaterfallResultProvider(result)
