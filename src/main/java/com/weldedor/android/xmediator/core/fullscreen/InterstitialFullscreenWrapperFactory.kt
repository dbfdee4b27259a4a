package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.weldedor.android.xmediator.core.api.InterstitialAds

internal class InterstitialFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Interstitial> =
        InterstitialFullscreenWrapper(placementId, Interstitial.create(placementId), eventNotifier, listener)
}

/**
 * Tags the events of one [Interstitial] with its placementId for the facade's listeners, and tells
 * the auto-loading listener first so its state is current when they run.
 */
internal class InterstitialFullscreenWrapper(
    private val placementId: String,
    private val interstitial: Interstitial,
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    private val listener: AutoLoadingFullscreenListener,
) : FullscreenWrapper<Interstitial> {

    init {
        interstitial.listener = object : Interstitial.Listener {
            override fun onLoaded(loadResult: LoadResult) {
                listener.onLoaded(loadResult)
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                listener.onFailedToLoad()
            }

            override fun onShowed() = eventNotifier.onShowed(placementId)

            override fun onClicked() = eventNotifier.onClicked(placementId)

            override fun onImpression(impressionData: ImpressionData) =
                eventNotifier.onImpression(placementId, impressionData)

            override fun onFailedToShow(showError: ShowError) {
                eventNotifier.onFailedToShow(placementId, showError)
                listener.onFailedToShow(showError)
            }

            override fun onDismissed() {
                eventNotifier.onDismissed(placementId)
                listener.onDismissed()
            }
        }
        interstitial.expirationListener = ExpirationListener { listener.onExpired() }
    }

    override fun isReady(): Boolean = interstitial.isReady()

    override fun load() {
        interstitial.load()
    }

    override fun show(activity: Activity, adSpace: String?) {
        if (adSpace == null) interstitial.show(activity) else interstitial.show(activity, adSpace)
    }

    override fun destroy() {
        interstitial.destroy()
    }
}
