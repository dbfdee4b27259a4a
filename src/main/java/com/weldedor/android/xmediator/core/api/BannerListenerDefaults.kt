package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The bodies of the optional banner listener callbacks: a listener that does not override them
 * ignores the event.
 */
internal object BannerListenerDefaults {
    /**
     * The body does nothing. The parameters mirror the callback it stands behind.
     */
    fun clicked(listener: BannerAds.Listener, placementId: String) = Unit

    fun loaded(listener: BannerAds.Listener, placementId: String, loadResult: LoadResult) = Unit
}
