// Stand-in for the SDK's InitializationResult (the ad service's answer at start, not in the tree):
// the parts the debugging suite keeps - the suite's scope, the X3M networks and the ad-quality
// configuration.
package com.drabenex.xmediator.core.domain.initialization.entities

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdQualityConfiguration

data class InitializationResult(
    val scope: String?,
    val x3mNetworks: List<Partner>,
    val adQualityConfiguration: AdQualityConfiguration?,
)
