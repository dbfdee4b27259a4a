// Stand-in for the SDK's waterfall requests and instances (the ad service's waterfall, not in the
// tree): a placement's first and next waterfall requests, and one mediation instance of a
// waterfall as the Loomit test mode builds it.
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationType
import com.drabenex.xmediator.core.domain.waterfall.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ProviderType
import kotlin.time.Duration

class WaterfallRequest(val placement: Placement)

class NextWaterfallRequest(val placement: Placement)

class MediationInstance(
    val id: String,
    val label: String,
    val adapterClass: String,
    val providerId: ProviderType,
    val isDirectDemandAdapter: Boolean,
    val isCustomEvent: Boolean,
    val partnerSettings: Map<String, String>,
    val floor: Float,
    val timeoutSeconds: Duration,
    val retries: Int,
    val customEventData: String?,
    val initializationType: InitializationType,
    // the caller passes these two by position; their names are not known from it
    val position: Int,
    val isBidder: Boolean,
)
