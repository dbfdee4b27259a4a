// Stand-in for the debugging suite's A/B test screen state (debuggingsuite/loomit/abtests/
// presentation, not in the tree): the rows ABTestAdapter draws, the contract ABTestActivity reads
// and the contract used before the SDK started.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class ABGroupUI(
    val name: String,
    val percent: Int,
    val isForced: Boolean,
    val mediatorsImages: List<MediatorIcon>,
)

data class ABTestUI(
    val id: Int,
    val name: String,
    val userGroup: String,
    val defaultUserGroup: String,
    val groups: List<ABGroupUI>,
    var expanded: Boolean = false,
) {
    fun hasForcedGroup(): Boolean = groups.any { it.isForced }
}

interface ABTestContract {
    val abTests: Flow<List<ABTestUI>>
    val initializationStatus: Flow<InitializationStatus>

    suspend fun forceGroup(abTestId: Int, groupName: String)

    suspend fun resetABTest(abTestId: Int)

    fun onCleared()
}

class ABTestNotInitialized : ABTestContract {
    override val abTests: Flow<List<ABTestUI>> = flowOf(emptyList())
    override val initializationStatus: Flow<InitializationStatus> = flowOf(InitializationStatus.SdkNotInitialized)

    override suspend fun forceGroup(abTestId: Int, groupName: String) = Unit

    override suspend fun resetABTest(abTestId: Int) = Unit

    override fun onCleared() = Unit
}
