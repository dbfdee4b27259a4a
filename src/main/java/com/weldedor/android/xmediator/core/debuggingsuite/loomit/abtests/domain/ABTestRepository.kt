/*
 * Contract for storing A/B test lists, reading the default and forced group maps, and setting or
 * clearing a forced group for each test id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest

internal interface ABTestRepository {

    suspend fun save(abTests: List<ABTest>)

    fun list(): List<ABTest>

    fun getDefaultGroups(): Map<String, String>?

    fun getForcedGroups(): Map<String, String>?

    suspend fun saveForceGroup(abTestId: Int, group: String)

    suspend fun removeForcedGroup(abTestId: Int)
}
