/*
 * Routes LevelPlay impression data to the banner adapter registered under the same auction id,
 * holding adapters through weak references so this map does not keep them alive.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object LevelPlayBannerHandler {
    private val auctionAdapters = ConcurrentHashMap<String, WeakReference<LevelPlayBannerAdapter>>()

    fun dispatchImpression(impressionData: LevelPlayImpressionData) {
        // Removing the entry before notifying delivers each auction's impression at most once;
        // ignores unknown ids and collected adapters.
        auctionAdapters.remove(impressionData.auctionId)?.get()?.notifyImpression(impressionData)
    }

    fun register(auctionId: String, adapter: LevelPlayBannerAdapter) {
        auctionAdapters[auctionId] = WeakReference(adapter)
    }

    fun unregister(adapter: LevelPlayBannerAdapter) {
        auctionAdapters.entries
            .filter { it.value.get() == adapter }
            .forEach { auctionAdapters.remove(it.key) }
    }
}
