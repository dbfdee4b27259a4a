/*
 * Maps each initialization status to the testable networks: empty while the SDK has failed or is
 * not initialized, otherwise every Successful network status sorted by name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    /**
     * Statuses are fetched inside map, so they are read for each status a collector receives, not
     * when execute runs.
     */
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> {
        return debuggingSuiteRepository.initializationStatus.map { status ->
            when (status) {
                InitializationStatus.SdkFailed, InitializationStatus.SdkNotInitialized -> emptyList()
                else -> networkStatusService
                    .getNetworksStatus()
                    .filterIsInstance<NetworkStatus.Successful>()
                    .sortedBy { it.name }
            }
        }
    }
}
