/*
 * Validates the network's init map into a UnityInitParams, returning InvalidConfiguration instead
 * of throwing.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityInitParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean
) {

    companion object {

        fun parse(map: Map<String, Any?>?): Either<AdapterLoadError, UnityInitParams> {
            map?.let {
                val gameId = map["game_id"]?.toString()
                // A missing flag becomes false, because a null string's toBoolean is false; only
                // "true", in any letter case, yields true.
                val test = map["test"]?.toString().toBoolean()
                val verbose = map["verbose"]?.toString().toBoolean()
                // A null map, or a missing or blank game_id, falls through to the
                // InvalidConfiguration error.
                if (!gameId.isNullOrBlank()) {
                    return success(UnityInitParams(gameId, test, verbose))
                }
            }
            return error(AdapterLoadError.InvalidConfiguration)
        }
    }
}
