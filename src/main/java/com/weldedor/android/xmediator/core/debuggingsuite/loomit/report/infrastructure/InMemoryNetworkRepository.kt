/*
 * Holds networks in an in-memory list. Saving upserts each entry by id, and both queries return a
 * new list sorted by lowercased name, so callers never see the stored order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

internal class InMemoryNetworkRepository : NetworkRepository {
    private val networks = mutableListOf<Network>()

    override fun list(): List<Network> =
        networks.sortedBy {
            it.name.lowercase()
        }.toList()

    /**
     * Keeps only networks whose id appears in ids, so an empty ids gives an empty list and
     * repeated ids add nothing extra.
     */
    override fun listById(ids: List<String>): List<Network> =
        networks
            .filter { it.id in ids }
            .sortedBy {
                it.name.lowercase()
            }
            .toList()

    override fun save(networks: List<Network>) {
        networks.forEach {
            // A stored network with the same id is replaced in place; otherwise the network is
            // appended, so ids stay unique and a later duplicate in one batch overwrites an
            // earlier one.
            val index = this.networks.indexOfFirst { currentNetwork ->
                currentNetwork.id == it.id
            }

            if (index != -1) {
                this.networks[index] = it
            } else {
                this.networks.add(it)
            }
        }
    }
}
