/*
 * Records the chosen network by handing its successful status straight to the repository, with no
 * checks or changes on the way.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal class SaveSelectedNetwork(
    private val repository: SelectedNetworkRepository,
) {
    suspend fun execute(partner: NetworkStatus.Successful) = repository.update(partner)
}
