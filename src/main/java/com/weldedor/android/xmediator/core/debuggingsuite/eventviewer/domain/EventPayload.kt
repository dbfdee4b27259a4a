/*
 * Carries the data for one viewer event: session, placement, ad type and optional load, show or
 * HTTP error details.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions

class EventPayload(val sessionId: String, val placementId: String, val adType: AdType, val loadResult: WaterfallResultExtensions?, val showDetails: ShowDetails?, val httpError: HttpError?)
