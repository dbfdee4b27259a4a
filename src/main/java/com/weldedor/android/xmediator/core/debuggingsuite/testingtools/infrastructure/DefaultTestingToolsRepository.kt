/*
 * Supplies the fixed, unfiltered list of all four testing tools and returns the same instance on
 * every call; filtering by partner and classpath happens in the caller.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository

internal class DefaultTestingToolsRepository : TestingToolsRepository {

    private val tools: List<TestingTool> = listOf(
        TestingTool.GoogleTestingTool, TestingTool.MaxTestingTool, TestingTool.LevelPlayTestingTool, TestingTool.FairBidTestingTool
    )

    override fun get(): List<TestingTool> {
        return tools
    }
}
