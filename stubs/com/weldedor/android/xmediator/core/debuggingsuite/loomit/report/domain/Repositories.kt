// Stand-in for the debugging suite's report repositories and report state (debuggingsuite/loomit/
// report/domain, not in the tree): the networks and placements the suite knows, and what the X3M
// integration report shows. Their in-memory implementations are in the tree.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

interface NetworkRepository {
    fun list(): List<Network>

    fun listById(ids: List<String>): List<Network>

    fun save(networks: List<Network>)
}

interface PlacementRepository {
    fun get(id: String): Placement?

    fun save(placements: List<Placement>)
}

/** The X3M integration report's state: before the SDK starts, after it failed, or its adapters. */
sealed class NetworkInfo {
    object SdkNotInitialized : NetworkInfo()

    object Failed : NetworkInfo()

    data class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        fun hasNoAdapters(): Boolean = successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
}
