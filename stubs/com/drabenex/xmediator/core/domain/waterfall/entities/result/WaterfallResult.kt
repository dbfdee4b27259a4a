// Stand-in for the SDK's waterfall result entities (the ad service's waterfall is not in the tree):
// what one waterfall run tried, network by network, and which instance filled.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.LoadResult

data class MediationKey(val value: String)

sealed class WaterfallEntry {

    class Info(val networkName: String, val mediationKey: MediationKey, val iid: String)

    class Mediation(val name: String)

    enum class Status { Loaded, Failed }

    class Item(
        val info: Info,
        val mediation: Mediation,
        val adNetworkName: String,
        val subNetworkName: String?,
        val ecpm: Float?,
        val status: Status,
        val error: String? = null,
    ) : WaterfallEntry() {
        fun instanceId(): String = info.iid

        fun adUnitId(): String = info.iid

        override fun toString(): String =
            "Item(network=${info.networkName}, iid=${info.iid}, ecpm=$ecpm, status=$status${error?.let { ", error=$it" } ?: ""})"
    }
}

class WaterfallResult(
    val lifecycleId: String,
    val waterfallId: String,
    val placementId: String,
    val items: List<WaterfallEntry>,
) {
    val selectedItem: WaterfallEntry.Item?
        get() = items.filterIsInstance<WaterfallEntry.Item>().firstOrNull { it.status == WaterfallEntry.Status.Loaded }

    override fun toString(): String = "WaterfallResult(lid=$lifecycleId, wid=$waterfallId, pid=$placementId, items=$items)"
}

fun WaterfallResult.toLoadResult(): LoadResult = LoadResult(
    lifecycleId = lifecycleId,
    waterfallId = waterfallId,
    placementId = placementId,
    successResult = selectedItem?.let { LoadResult.InstanceResult(it.adNetworkName, it.ecpm ?: 0f) },
)

fun WaterfallResult.mapResult(): LoadResult = toLoadResult()
