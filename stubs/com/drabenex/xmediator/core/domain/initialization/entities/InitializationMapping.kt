// Stand-in for the SDK's InitializationMapping (the ad service's network mapping, not in the
// tree): the placement an instance ran for and the display name of each network.
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitializationMapping(val placementName: String, val networkNames: Map<String, String>)
