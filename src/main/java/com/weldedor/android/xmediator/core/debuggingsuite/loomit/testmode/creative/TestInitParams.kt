/*
 * Reads test initialization settings from a loosely typed map, turning missing or malformed values
 * into defaults instead of errors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class TestInitParams(
    val initFailed: Boolean,
    val initTime: Long
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError.InvalidConfiguration, TestInitParams> {
            // A missing key becomes the text "null", so only text equal to "true" in any case
            // enables failure.
            val initFailed = params["init_failed"].toString().toBoolean()
            // Non-integer text gives 0: 1500 gives 1500 ms, "1.5" gives 0.
            val initTime = params["init_time"].toString().toLongOrNull() ?: 0L

            return success(
                value = TestInitParams(
                    initFailed = initFailed,
                    initTime = initTime
                )
            )
        }
    }
}
