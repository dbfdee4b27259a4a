/*
 * Resolves the stored selected network name against the current network statuses, returning it
 * only when a Successful status with that exact name exists. execute does this once; executeAsFlow
 * repeats it as initialization status and stored name change, emitting null while the SDK has
 * failed or is not initialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService
) {

    suspend fun execute(): String? {
        // With no stored name this returns null without querying network statuses.
        val networkName = selectedNetworkRepository.readNetworkName() ?: return null
        val networksStatus = networkStatusService.getNetworksStatus()
        // A stored name whose network is now missing or not Successful yields null, so a stale
        // selection reads as no selection.
        return networksStatus
            .filterIsInstance<NetworkStatus.Successful>()
            .find { it.name == networkName }
            ?.name
    }

    fun executeAsFlow(): Flow<String?> {
        return flow {
            debuggingSuiteRepository.initializationStatus.collect { status ->
                when (status) {
                    InitializationStatus.SdkFailed, InitializationStatus.SdkNotInitialized -> emit(null)
                    else -> {
                        selectedNetworkRepository.readNetworkNameAsFlow()
                            .collect { name ->
                                val networksStatus = networkStatusService.getNetworksStatus()
                                val network = networksStatus
                                    .filterIsInstance<NetworkStatus.Successful>()
                                    .find { it.name == name }
                                    ?.name
                                emit(network)
                            }
                    }
                }
            }
        }
    }
}
