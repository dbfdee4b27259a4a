// Stand-in for the SDK core's MediationAdapterEventTracker (not in the tree): a network that is told
// the app events the app tracks.
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent

interface MediationAdapterEventTracker {
    fun trackEvent(event: AppEvent)
}
