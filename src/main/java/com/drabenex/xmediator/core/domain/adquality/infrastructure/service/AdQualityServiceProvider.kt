/*
 * Holds the process-wide ad-quality service, which starts as a no-op implementation until an
 * internal caller replaces it, together with a name.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService

internal object AdQualityServiceProvider {

    var service: AdQualityService = EmptyAdQualityService()
        internal set

    @Volatile
    internal var name: String = ""
}
