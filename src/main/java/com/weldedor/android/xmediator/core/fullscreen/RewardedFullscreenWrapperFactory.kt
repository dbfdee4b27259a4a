package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.weldedor.android.xmediator.core.api.RewardedAds

internal class RewardedFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Rewarded> =
        RewardedFullscreenWrapper(placementId, Rewarded.create(placementId), eventNotifier, listener)
}

/**
 * Tags the events of one [Rewarded] with its placementId for the facade's listeners, and tells
 * the auto-loading listener first so its state is current when they run.
 */
internal class RewardedFullscreenWrapper(
    private val placementId: String,
    private val rewarded: Rewarded,
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    private val listener: AutoLoadingFullscreenListener,
) : FullscreenWrapper<Rewarded> {

    init {
        rewarded.listener = object : Rewarded.Listener {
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

            override fun onEarnedReward() = eventNotifier.onEarnedReward(placementId)

            override fun onFailedToShow(showError: ShowError) {
                eventNotifier.onFailedToShow(placementId, showError)
                listener.onFailedToShow(showError)
            }

            override fun onDismissed() {
                eventNotifier.onDismissed(placementId)
                listener.onDismissed()
            }
        }
        rewarded.expirationListener = ExpirationListener { listener.onExpired() }
    }

    override fun isReady(): Boolean = rewarded.isReady()

    override fun load() {
        rewarded.load()
    }

    override fun show(activity: Activity, adSpace: String?) {
        if (adSpace == null) rewarded.show(activity) else rewarded.show(activity, adSpace)
    }

    override fun destroy() {
        rewarded.destroy()
    }
}
