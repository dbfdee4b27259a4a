/*
 * Declares a suspending conversion from a list of partners into their network statuses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus>
}
