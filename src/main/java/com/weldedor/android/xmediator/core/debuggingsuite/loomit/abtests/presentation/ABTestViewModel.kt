/*
 * Exposes the list of A/B tests and the SDK initialization status as flows for a debugging screen.
 * On construction it launches a coroutine that copies each emitted initialization status into a
 * state flow and loads the tests whenever that status is Succeeded. forceGroup and resetABTest run
 * their action first and then reload the whole list, so observers see the updated groups.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ABTestViewModel(
    private val getInitializationStatus: GetInitializationStatus,
    private val getABTestsAction: GetABTests,
    private val forceABTestGroupAction: ForceABTestGroup,
    private val resetABTestGroupAction: ResetABTestGroup,
    coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().default)
) : ABTestContract {

    /**
     * Stays an empty list until the first Succeeded status arrives, so an uninitialized SDK shows
     * no tests.
     */
    private val abTestsState = MutableStateFlow<List<ABTestUI>>(emptyList())
    override val abTests: Flow<List<ABTestUI>>
        get() = abTestsState

    private val initializationStatusState =
        MutableStateFlow<InitializationStatus>(InitializationStatus.SdkNotInitialized)
    override val initializationStatus: Flow<InitializationStatus>
        get() = initializationStatusState

    init {
        coroutineScope.launch {
            getInitializationStatus.execute().collect { status ->
                initializationStatusState.value = status

                // Runs on every Succeeded emission, so repeated Succeeded values reload the list
                // each time.
                if (status == InitializationStatus.Succeeded) {
                    loadABTests()
                }
            }
        }
    }

    private suspend fun loadABTests() {
        // Replaces the whole list in one assignment, so collectors get a fresh snapshot and never
        // a partial one.
        abTestsState.value = getABTestsAction.execute()
    }

    override suspend fun forceGroup(abTestId: Int, groupName: String) {
        forceABTestGroupAction.execute(abTestId, groupName)
        // Reloads only after the action returns, so the list reflects the new forced group; an
        // exception from the action skips the reload.
        loadABTests()
    }

    override suspend fun resetABTest(abTestId: Int) {
        resetABTestGroupAction.execute(abTestId)
        loadABTests()
    }

    override fun onCleared() {
        // No-op
    }
}
