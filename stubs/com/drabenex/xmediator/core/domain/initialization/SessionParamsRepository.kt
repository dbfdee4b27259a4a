// Stand-in for the SDK's session parameters repository (an ad-service part not in the tree):
// one session id per process, made when the repository is first built.
package com.drabenex.xmediator.core.domain.initialization

import java.util.UUID

class SessionParamsRepository {
    val sessionId: String = UUID.randomUUID().toString()
}
