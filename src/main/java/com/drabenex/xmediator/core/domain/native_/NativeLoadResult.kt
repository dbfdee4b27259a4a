package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadSuccess
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

/**
 * A loaded native ad not shown yet: the waterfall's winner, its notifier and its logger.
 */
class NativeLoadResult(
    val result: WaterfallLoadSuccess,
    val notifier: AdNotifier,
    val logger: AdTypeLogger,
)
