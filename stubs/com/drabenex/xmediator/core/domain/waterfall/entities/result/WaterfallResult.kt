// Stand-in for the SDK's waterfall result entities (the ad service's waterfall is not in the tree):
// what one waterfall run tried, network by network, and which instance filled.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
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

    // Each tried instance's outcome, as the debugging suite's event viewer reads it.
    class InstanceData(val networkName: String, val adapterType: AdapterType, val ecpm: Float)

    class InstancePlacement(val name: String)

    sealed class Instance(val data: InstanceData)

    class Loaded(data: InstanceData, val placement: InstancePlacement, val networkName: String, val ecpm: Float) : Instance(data)

    class Failed(data: InstanceData, val error: InstanceError) : Instance(data)

    val instances: List<Instance>
        get() = items.filterIsInstance<WaterfallEntry.Item>().map { item ->
            val data = InstanceData(item.info.networkName, AdapterType.X3M, item.ecpm ?: 0f)
            when (item.status) {
                WaterfallEntry.Status.Loaded -> Loaded(data, InstancePlacement(item.instanceId()), item.adNetworkName, item.ecpm ?: 0f)
                WaterfallEntry.Status.Failed -> Failed(data, InstanceError(item.error.orEmpty()))
            }
        }
}

fun WaterfallResult.toLoadResult(): LoadResult = LoadResult(
    lifecycleId = lifecycleId,
    waterfallId = waterfallId,
    placementId = placementId,
    successResult = selectedItem?.let { LoadResult.InstanceResult(it.adNetworkName, it.ecpm ?: 0f) },
)

fun WaterfallResult.mapResult(): LoadResult = toLoadResult()
