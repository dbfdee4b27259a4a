package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The bodies of the optional fullscreen listener callbacks: a listener that does not override
 * them ignores the event.
 */
internal object FullscreenListenerDefaults {
    /**
     * Each default does nothing. The parameters mirror the listener callback it backs.
     */
    fun clicked(listener: FullscreenListener, placementId: String) = Unit

    fun impression(listener: FullscreenListener, placementId: String, impressionData: ImpressionData) = Unit

    fun loaded(listener: FullscreenListener, placementId: String, loadResult: LoadResult) = Unit

    /**
     * App open has its own defaults, typed to AppOpenAds.Listener rather than FullscreenListener.
     */
    fun appOpenClicked(listener: AppOpenAds.Listener, placementId: String) = Unit

    fun appOpenImpression(listener: AppOpenAds.Listener, placementId: String, impressionData: ImpressionData) = Unit

    fun appOpenLoaded(listener: AppOpenAds.Listener, placementId: String, loadResult: LoadResult) = Unit
}
