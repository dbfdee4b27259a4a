/*
 * Caches network statuses around another NetworkStatusMapperService and a list of
 * NetworkStatusProvider. On the IO dispatcher, it returns the last computed list when the same
 * partners are passed again, in any order. Otherwise it builds a fresh list, stores it with the
 * partners that produced it, and returns it. That state lives in two plain fields.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: AppDispatchers
) : NetworkStatusMapperService {

    private var cachedPartners: List<Partner> = listOf()
    private var cachedStatuses: List<NetworkStatus> = listOf()

    /**
     * Compares the two lists as multisets using Partner equality. Sizes must match, and each
     * cached partner must remove one equal entry from a copy: [A, B] against [B, A] matches, while
     * [A, A] against [A, B] fails at the second A.
     */
    private fun areSaved(partners: List<Partner>): Boolean {
        if (cachedPartners.size != partners.size) return false
        val mutablePartners = partners.toMutableList()
        cachedPartners.forEach { cachedPartner ->
            if (!mutablePartners.remove(cachedPartner)) return false
        }
        return true
    }

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            // Both cache fields start empty, so an empty partner list counts as saved and returns
            // an empty list without calling the mapper or any provider.
            if (areSaved(partners)) return@withContext cachedStatuses
            val providerStatuses = networkStatusProviders.map { it.provideFor(partners) }.flatten()
            val mapperStatuses = networkStatusMapperService.toNetworksStatus(partners)
            // Mapper statuses come first and provider statuses follow, in provider order.
            cachedStatuses = mapperStatuses + providerStatuses
            cachedPartners = partners
            return@withContext cachedStatuses
        }
}
