/*
 * Groups PrebidResult outcomes into one value with data-class equality.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(
    val results: List<PrebidResult>
)
