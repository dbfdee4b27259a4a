/*
 * Keeps the forced A/B test and a loading flag in state flows and refreshes them through the
 * lookup action. onResume launches the refresh in the owned scope, while resetABTest runs it in
 * the caller's coroutine. After onCleared cancels the scope, no later refresh from onResume runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class LoomitMainMenuViewModel(
    private val getABTestsWithForcedGroupsAction: GetABTestWithForcedGroupsAction,
    private val resetABTestGroupAction: ResetABTestGroup,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main)
) : LoomitMainMenuContract {

    /**
     * Starts at null, so collectors see no forced test until the first lookup finishes.
     */
    private val mutableForcedAbTest = MutableStateFlow<ForcedABTestUI?>(null)
    override val forcedAbTest: Flow<ForcedABTestUI?> = mutableForcedAbTest

    private val mutableLoading = MutableStateFlow(false)
    override val isLoading: Flow<Boolean> = mutableLoading

    private suspend fun getForcedABTest() {
        mutableLoading.value = true

        try {
            mutableForcedAbTest.value = getABTestsWithForcedGroupsAction.execute()
        } finally {
            mutableLoading.value = false
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onResume() {
        coroutineScope.launch {
            getForcedABTest()
        }
    }

    /**
     * The refresh runs after the reset so the flows show the updated groups; if the reset throws,
     * the refresh is skipped.
     */
    override suspend fun resetABTest(abTestId: Int) {
        resetABTestGroupAction.execute(abTestId)
        getForcedABTest()
    }
}
