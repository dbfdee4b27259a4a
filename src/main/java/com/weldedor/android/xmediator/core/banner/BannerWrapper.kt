/*
 * Wraps a banner ad so that its load, impression and click callbacks reach a shared event
 * notifier, tagged with this wrapper's placement id. The init block installs the listener when the
 * wrapper is constructed. Loading, view, readiness and ad space pass straight through to the
 * banner. The latest successful load result is cached and exposed as loadResult.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

internal class BannerWrapper(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner,
) {
    /**
     * Only onLoaded writes this, so it stays null until the first successful load.
     */
    private var lastLoadResult: LoadResult? = null

    val loadResult: LoadResult?
        get() = lastLoadResult

    var adSpace: String?
        get() = banner.adSpace
        set(value) {
            banner.adSpace = value
        }

    fun load() = banner.load()

    val view: View
        get() = banner.view

    val isReady: Boolean
        get() = banner.isReady

    init {
        // Each forwarding callback passes placementId as the first argument, along with the
        // banner's own data.
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) {
                // Cached before notifying, so a notifier that reads loadResult during onLoaded
                // already sees the new value.
                lastLoadResult = loadResult
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            // Load failures are not forwarded to the notifier.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            }
        }
    }
}
