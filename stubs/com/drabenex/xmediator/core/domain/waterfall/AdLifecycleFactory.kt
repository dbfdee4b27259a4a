// Stand-in for the ad service's ad-lifecycle factory (not rebuilt): a new lifecycle id for each ad
// a placement gets, e.g. each banner a network refreshes by itself.
package com.drabenex.xmediator.core.domain.waterfall

import java.util.UUID

class AdLifecycleFactory {
    fun create(): String = UUID.randomUUID().toString()
}
