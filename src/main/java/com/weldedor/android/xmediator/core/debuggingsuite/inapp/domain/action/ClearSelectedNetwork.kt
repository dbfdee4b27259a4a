/*
 * Wraps clearSelectedNetwork in a single suspend action so callers can drop the stored selection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class ClearSelectedNetwork(
    private val selectedNetworkRepository: SelectedNetworkRepository
) {
    suspend fun execute() {
        selectedNetworkRepository.clearSelectedNetwork()
    }
}
