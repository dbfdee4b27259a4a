/*
 * Creates event payloads for one fixed placement and ad type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions

internal class EventPayloadFactory(private val placementId: String, private val adType: AdType, private val sessionParamsRepository: SessionParamsRepository) {
    /**
     * Reads the session ID from the repository on each call, so every payload gets the session
     * current when it is built; absent details default to null.
     */
    fun build(loadResult: WaterfallResultExtensions? = null, showDetails: ShowDetails? = null, httpError: HttpError? = null) =
        EventPayload(sessionId = sessionParamsRepository.getSessionId(), placementId = placementId, adType = adType, loadResult = loadResult, showDetails = showDetails, httpError = httpError)
}
