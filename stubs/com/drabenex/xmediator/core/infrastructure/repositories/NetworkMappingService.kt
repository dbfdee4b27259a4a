// Stand-in for the SDK's NetworkMappingService as the debugging suite's event viewer reads it (the
// ad service's network mapping, not in the tree): the networks of the configuration's mapping,
// each named as the mapping names it.
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationMapping

class NetworkMappingService {
    fun mappingFor(placementName: String): InitializationMapping =
        InitializationMapping(
            placementName = placementName,
            networkNames = DependencyContainer.configuration.networkMapping?.networks?.keys.orEmpty().associateWith { it },
        )
}
