/*
 * Finds the first forced A/B test group, waits a fixed 500 ms, and builds a UI model with that
 * group's mediators. It returns null when no group is forced or the test id is not found.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.delay

internal class GetABTestWithForcedGroupsAction(
    private val ABTestService: ABTestService
) {

    suspend fun execute(): ForcedABTestUI? {
        delay(500)

        val forcedGroups = ABTestService.getForcedGroups() ?: mapOf()

        if (forcedGroups.isEmpty()) {
            return null
        }

        // Only the first map entry is used, so with several forced groups the choice depends on
        // the map's iteration order.
        val (testId, group) = forcedGroups.entries.first()
        val test = ABTestService.getABTest(testId.toInt()) ?: return null
        // Names match case-insensitively, and first throws if no group of the test has the forced
        // name.
        val forcedGroup = test.groups.first { it.name.lowercase() == group.lowercase() }

        return ForcedABTestUI(testId.toInt(), group, forcedGroup.mediators)
    }
}
