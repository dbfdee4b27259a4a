/*
 * Turns the repository's stream of initialization statuses into the report's network info. The two
 * SDK-level statuses map straight to their own NetworkInfo cases. Every other status asks the
 * network status service for current per-network results. It then splits them into networks that
 * succeeded and networks missing an adapter, each list sorted by name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getInitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    /**
     * Nothing is cached, so the service is queried again on each emitted status. Statuses that are
     * neither Successful nor MissingAdapter go into neither list.
     */
    fun execute(): Flow<NetworkInfo> =
        debuggingSuiteRepository.getInitializationStatus().map { status ->
            when (status) {
                InitializationStatus.SdkNotInitialized -> NetworkInfo.SdkNotInitialized
                InitializationStatus.SdkFailed -> NetworkInfo.Failed
                // Even Initializing and Failed show the per-network lists here rather than a
                // failure case.
                InitializationStatus.SdkSucceeded,
                InitializationStatus.Succeeded,
                InitializationStatus.Failed,
                InitializationStatus.Initializing -> {
                    val networks = networkStatusService.getNetworksStatus()
                    val successfulNetworks =
                        networks.filterIsInstance<NetworkStatus.Successful>().sortedBy { it.name }
                    val missingNetworks =
                        networks.filterIsInstance<NetworkStatus.MissingAdapter>().sortedBy { it.name }

                    NetworkInfo.Success(
                        successfulNetworks,
                        missingNetworks
                    )
                }
            }
        }
}
