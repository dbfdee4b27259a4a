package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener

/**
 * Makes the wrapper of a placement; the wrapper reports its events to [listener].
 */
internal fun interface FullscreenWrapperFactory<T : Any> {
    /**
     * A fun interface, so a factory can be given as a lambda.
     */
    fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}

/**
 * Tags the events of one ad with its placementId for the facade's listeners, and tells the
 * auto-loading listener: before them on load (so its ecpm is current when they run), after them on
 * a failed show or a dismiss (which reload the ad). Each format's factory sets
 * `object : TaggingFullscreenListener(...), Format.Listener {}` as its ad's listener.
 */
internal abstract class TaggingFullscreenListener(
    private val placementId: String,
    private val eventNotifier: FullscreenEventNotifier<*>,
    private val listener: AutoLoadingFullscreenListener,
) : LoadListener, ShowListener {
    override fun onLoaded(loadResult: LoadResult) {
        listener.onLoaded(loadResult)
        eventNotifier.onLoaded(placementId, loadResult)
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        // The facade's listeners hear nothing of a failed load here. Only the auto-loader is told,
        // and without the error.
        listener.onFailedToLoad()
    }

    /**
     * Shows, clicks and impressions go only to the facade's listeners. The auto-loader is not
     * told.
     */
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

/**
 * One format's ad as a [FullscreenWrapper], through that ad's own isReady, load, show and destroy.
 */
internal class AdFullscreenWrapper<T : Any>(
    private val ready: () -> Boolean,
    private val loadAd: () -> Unit,
    private val showAd: (Activity) -> Unit,
    private val showAdInSpace: (Activity, String) -> Unit,
    private val destroyAd: () -> Unit,
) : FullscreenWrapper<T> {
    /**
     * Nothing here depends on T. It only types the wrapper to its factory's format.
     */
    override fun isReady(): Boolean = ready()

    override fun load() = loadAd()

    override fun show(activity: Activity, adSpace: String?) {
        // Only null takes the plain show. Any other value, empty included, goes to the ad-space
        // show.
        if (adSpace == null) showAd(activity) else showAdInSpace(activity, adSpace)
    }

    override fun destroy() = destroyAd()
}
