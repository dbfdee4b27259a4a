// Stand-in for the SDK's waterfall Placement (the ad service's waterfall, not in the tree): the
// placement a waterfall is requested for.
package com.drabenex.xmediator.core.domain.waterfall.entities

data class Placement(val id: String)
