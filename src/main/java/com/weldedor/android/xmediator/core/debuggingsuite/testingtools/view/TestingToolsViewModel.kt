/*
 * Holds the tool list in a StateFlow that starts empty. init fills it synchronously by running
 * GetAvailableTools once, before any collector can subscribe.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import kotlinx.coroutines.flow.MutableStateFlow

internal class TestingToolsViewModel(
    getAvailableTools: GetAvailableTools
) {
    private val toolsState : MutableStateFlow<List<TestingTool>> = MutableStateFlow(emptyList())

    init {
        toolsState.value = getAvailableTools.execute()
    }

    val testingTools: MutableStateFlow<List<TestingTool>>
        get() = toolsState

    fun onCleared() {

    }

}
