// Stand-in for the SDK's internal load result (the ad service's waterfall is not in the tree): a
// waterfall result with the lifecycle and load ids and the refresh settings the SDK's own classes
// log, report and schedule with.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.banner.AutorefreshMode

class InternalLoadResult(
    val waterfallResult: WaterfallResult,
    val placementId: String,
    val autorefreshConfig: AutorefreshConfig = AutorefreshConfig(),
    val refreshConfiguration: RefreshConfiguration = RefreshConfiguration(),
) {
    class LoadInfo(val loadId: String)
    class Lifecycle(val id: String)
    class AutorefreshConfig(val mode: AutorefreshMode = AutorefreshMode.Sdk)
    class RefreshConfiguration(val autoRefreshTime: AutoRefreshTime = AutoRefreshTime.NotSet)

    val loadInfo = LoadInfo(waterfallResult.waterfallId)
    val lifecycle = Lifecycle(waterfallResult.lifecycleId)
    val waterfallId: String get() = waterfallResult.waterfallId
    val placement: String get() = placementId

    val networkName: String?
        get() = waterfallResult.selectedItem?.info?.networkName

    fun winningInstance(): WaterfallEntry.Item? = waterfallResult.selectedItem

    fun winner(): WaterfallEntry.Item? = winningInstance()

    fun summary(): String = waterfallResult.selectedItem?.let {
        "network: ${it.adNetworkName}, ecpm: ${it.ecpm}"
    } ?: "no fill"

    fun describe(): String = "placement: $placementId, ${summary()}"

    override fun toString(): String = "InternalLoadResult(pid=$placementId, $waterfallResult)"
}

fun InternalLoadResult.getExternalLoadResult(): LoadResult = waterfallResult.toLoadResult()

/** BannerAd names the same result WaterfallResultExtensions. */
typealias WaterfallResultExtensions = InternalLoadResult
