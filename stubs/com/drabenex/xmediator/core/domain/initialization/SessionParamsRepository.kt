// Stand-in for the SDK's session parameters repository (an ad-service part not in the tree):
// one session id per process, made when the repository is first built, and the session's
// settings as the app started the SDK with them.
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.di.DependencyContainer
import java.util.UUID

class SessionParamsRepository {
    val sessionId: String = UUID.randomUUID().toString()

    // The remote logger and the event viewer read it by these calls.
    fun sessionId(): String = sessionId

    @JvmName("sessionIdOf")
    fun getSessionId(): String = sessionId

    fun getParams() = SessionParams(DependencyContainer.testMode, DependencyContainer.initializer.settings.verbose)
}

class SessionParams(val testMode: Boolean, val verbose: Boolean)
