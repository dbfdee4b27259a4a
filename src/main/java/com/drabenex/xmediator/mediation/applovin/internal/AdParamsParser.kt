package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * One postbid instance's params: its MAX ad unit, optional placement, banner settings, extra
 * parameters and the id of the APS response that goes with it.
 */
class BidParams(
    val adUnitId: String,
    val placement: String?,
    val adaptive: Boolean,
    val autoRefresh: Boolean,
    val extras: Map<String, Any>,
    val responseId: String?,
)

object AdParamsParser {
    /**
     * Only ad_unit_id is required, and a blank one is rejected. Every other field falls back to a
     * default.
     */
    fun parse(params: Map<String, Any?>): Either<AdapterLoadError, BidParams> {
        val adUnitId = params["ad_unit_id"]?.toString()
        if (adUnitId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
        // An extras value that is not a map becomes empty. The key and value types of a map are
        // not checked here.
        @Suppress("UNCHECKED_CAST")
        val extras = (params["extras"] as? Map<String, Any>) ?: emptyMap()
        return success(
            BidParams(
                adUnitId = adUnitId,
                placement = params["placement"]?.toString(),
                adaptive = params["adaptive"]?.toString()?.toBoolean() ?: false,
                // MAX refreshes banners itself unless told not to.
                autoRefresh = params["auto_refresh"]?.toString()?.toBoolean() ?: true,
                extras = extras,
                responseId = params["response_id"]?.toString(),
            )
        )
    }
}
