package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * A shown native ad: the waterfall result it came from, and whether it was its first show.
 */
class NativeShowResult(val waterfallResult: WaterfallResult, val firstShow: Boolean)
