// Stand-in for the debugging suite's GetAvailableTools action (debuggingsuite/testingtools/domain/
// action, not in the tree): the testing tools of the networks the app integrates.
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService

internal class GetAvailableTools(private val testingToolsService: TestingToolsService) {
    fun execute(): List<TestingTool> = testingToolsService.fetchTestingTools()
}
