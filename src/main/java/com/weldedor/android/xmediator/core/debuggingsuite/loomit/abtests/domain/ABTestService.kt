/*
 * Wraps the repository so that list, save and group-map reads run on the I/O dispatcher, and
 * builds a Debugging request from the forced groups. forceGroup and unforceGroup call the
 * repository directly without switching dispatcher. getDebugging is not suspending, so it reads
 * the repository on the caller's thread.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.withContext

internal class ABTestService(
    private val abTestRepository: ABTestRepository,
    private val coroutineDispatchers: AppDispatchers
) {

    suspend fun save(abTests: List<ABTest>) = withContext(coroutineDispatchers.io) {
        abTestRepository.save(abTests)
    }

    suspend fun getList(): List<ABTest> = withContext(coroutineDispatchers.io) {
        abTestRepository.list()
    }

    suspend fun getDefaultGroups(): Map<String, String>? = withContext(coroutineDispatchers.io) {
        abTestRepository.getDefaultGroups()
    }

    suspend fun getForcedGroups(): Map<String, String>? = withContext(coroutineDispatchers.io) {
        abTestRepository.getForcedGroups()
    }

    suspend fun forceGroup(abTestId: Int, group: String) = abTestRepository.saveForceGroup(abTestId, group)

    suspend fun unforceGroup(abTestId: Int) = abTestRepository.removeForcedGroup(abTestId)

    /**
     * Each forced-group key must parse as an Int because it becomes TargetAB.id. A null map gives
     * null, while an empty map gives a Debugging with no targets.
     */
    fun getDebugging(): Debugging? = abTestRepository.getForcedGroups()?.map {
        TargetAB(id = it.key.toInt(), group = it.value)
    }?.let {
        Debugging(
            excludeEps = true,
            targetedABs = it
        )
    }

    suspend fun getABTest(id: Int): ABTest? = withContext(coroutineDispatchers.io) {
        abTestRepository.list().firstOrNull { abTest -> abTest.id == id }
    }
}
