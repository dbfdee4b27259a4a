/*
 * Turns a string map of adapter parameters into an instance id and an optional payload, or into an
 * InvalidConfiguration error when the id is unusable.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String?
) {
    companion object {
        fun parse(params: Map<String, String>): Either<AdapterLoadError, IronSourceLoadParams> {
            val instanceId = params["instance_id"]
            val payload = params["payload"]
            return when {
                // A null, empty or whitespace-only instance_id is rejected, while payload may be
                // absent; its presence later selects the bidding adapter.
                instanceId.isNullOrBlank() -> error(AdapterLoadError.InvalidConfiguration)
                else -> success(IronSourceLoadParams(instanceId, payload))
            }
        }
    }
}
