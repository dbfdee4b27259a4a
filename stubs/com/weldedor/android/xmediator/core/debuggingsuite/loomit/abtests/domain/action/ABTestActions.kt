// Stand-in for the debugging suite's A/B test actions (debuggingsuite/loomit/abtests/domain/action,
// not in the tree): list the tests with their forced groups, force a group, reset a test.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI

internal class GetABTests(private val abTestService: ABTestService) {
    suspend fun execute(): List<ABTestUI> {
        val forcedGroups = abTestService.getForcedGroups().orEmpty()
        val defaultGroups = abTestService.getDefaultGroups().orEmpty()
        return abTestService.getList().map { test ->
            val forcedGroup = forcedGroups[test.id.toString()]
            ABTestUI(
                id = test.id,
                name = test.name,
                userGroup = test.userGroup,
                defaultUserGroup = defaultGroups[test.id.toString()] ?: test.userGroup,
                groups = test.groups.map { group ->
                    ABGroupUI(
                        name = group.name,
                        percent = group.percent,
                        isForced = forcedGroup.equals(group.name, ignoreCase = true),
                        mediatorsImages = group.mediators,
                    )
                },
            )
        }
    }
}

internal class ForceABTestGroup(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int, groupName: String) = abTestService.forceGroup(abTestId, groupName)
}

class ResetABTestGroup internal constructor(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int) = abTestService.unforceGroup(abTestId)
}
