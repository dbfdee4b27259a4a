// Stand-in for the debugging suite's TestingToolsRepository interface (debuggingsuite/testingtools/
// domain/repository, not in the tree): the testing tools the suite knows.
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool

interface TestingToolsRepository {
    fun get(): List<TestingTool>
}
