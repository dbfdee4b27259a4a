/*
 * Contract for a partner that is set up once with a context and parameter map, reporting success
 * or failure as a Result.
 */
package com.drabenex.xmediator.core.domain.tpi

import android.content.Context
import kotlin.Result

interface InitializablePartner {
    suspend fun initialize(context: Context, initParams: Map<String, Any>): Result<Unit>
}
