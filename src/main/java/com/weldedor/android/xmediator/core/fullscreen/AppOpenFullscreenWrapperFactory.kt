package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.AppOpenAds

internal class AppOpenFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>,
) : FullscreenWrapperFactory<AppOpen> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<AppOpen> =
        AppOpenFullscreenWrapper(placementId, AppOpen.create(placementId), eventNotifier, listener)
}

/**
 * Tags the events of one [AppOpen] with its placementId for the facade's listeners, and tells
 * the auto-loading listener first so its state is current when they run.
 */
internal class AppOpenFullscreenWrapper(
    private val placementId: String,
    private val appOpen: AppOpen,
    private val eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>,
    private val listener: AutoLoadingFullscreenListener,
) : FullscreenWrapper<AppOpen> {

    init {
        appOpen.listener = object : AppOpen.Listener {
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
    }

    override fun isReady(): Boolean = appOpen.isReady()

    override fun load() {
        appOpen.load()
    }

    override fun show(activity: Activity, adSpace: String?) {
        if (adSpace == null) appOpen.show(activity) else appOpen.show(activity, adSpace)
    }

    override fun destroy() {
        appOpen.destroy()
    }
}
