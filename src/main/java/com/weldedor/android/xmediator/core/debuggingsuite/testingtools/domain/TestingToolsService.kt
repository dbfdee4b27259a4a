package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.repository.TestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

internal class TestingToolsService(
    private val networksRepository: X3MNetworkRepository,
    private val toolsRepository: TestingToolsRepository
) {

    /**
     * Result keeps the repository's order, filtered first by partner list, then by classpath
     * presence; an empty partner list yields no tools.
     */
    fun fetchTestingTools(): List<TestingTool> {
        // Matching is exact string equality between the partner className and each tool's
        // classname.
        val partnerClassNames = networksRepository.partners.map { it.className }
        return toolsRepository.get()
            // include a testing tool only if its partner is on X3M
            .filter { partnerClassNames.contains(it.classname) }
            // include a testing tool only if the SDK is in device's classpath
            .filter { it.isAvailable() }
    }

}
