/*
 * Contract for sources that add NetworkStatus entries for a given partner list, possibly an empty
 * list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal interface NetworkStatusProvider {
    suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
