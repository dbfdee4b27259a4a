// Stand-in for the SDK's LoadResult entity (not in the tree): the outcome of one load (its lifecycle
// and waterfall ids, and the instance that filled, if any), given to load listeners.
package com.drabenex.xmediator.core.api.entities

data class LoadResult(
    val lifecycleId: String,
    val waterfallId: String,
    val placementId: String,
    val successResult: InstanceResult? = null,
) {
    data class InstanceResult(val networkName: String, val ecpm: Float)

    fun successResultOrNull(): InstanceResult? = successResult
}
