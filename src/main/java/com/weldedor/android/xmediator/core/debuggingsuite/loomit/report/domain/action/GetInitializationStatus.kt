/*
 * Exposes the repository's initialization-status query through a single execute call that returns
 * the extension's result unchanged.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getInitializationStatus

internal class GetInitializationStatus(
    private val debuggingSuiteRepository: DebuggingSuiteRepository
) {

    fun execute() = debuggingSuiteRepository.getInitializationStatus()
}
