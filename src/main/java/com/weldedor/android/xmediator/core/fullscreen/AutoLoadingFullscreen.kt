/*
 * Keeps one placement's fullscreen ad loaded by building a new wrapper after a dismissal, an
 * expiry, some show errors, or a failed load once the retry delay has passed. load() replaces the
 * wrapper and passes itself as its listener. The callbacks then set loadResult and ecpm, or
 * schedule the next attempt through the RetryHandler.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.RetryHandler
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AutoLoadingFullscreen<T : Any>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
    private val placementId: String,
    private val retry: RetryHandler
) : AutoLoadingFullscreenListener {

    private var wrapper: FullscreenWrapper<T>? = null
    var loadResult: LoadResult? = null
        private set
    var ecpm = 0f
        private set

    fun isReady(): Boolean =
        wrapper?.isReady() ?: false

    fun load() {
        logInfo("started loading")
        // The old wrapper is destroyed before it is replaced. ecpm and loadResult are cleared so
        // FullscreenAds does not rank this ad by a previous load.
        wrapper?.destroy()
        ecpm = 0f
        loadResult = null
        wrapper = fullscreenWrapperFactory.create(placementId, this)
        wrapper?.load()
    }

    override fun onLoaded(loadResult: LoadResult) {
        logInfo("loaded. lid: ${loadResult.lifecycleId}, wid: ${loadResult.waterfallId}")
        // A non-success LoadResult leaves ecpm at 0, so this ad ranks lowest when FullscreenAds
        // picks the highest ecpm.
        this.ecpm = loadResult.successResultOrNull()?.ecpm ?: 0f
        this.loadResult = loadResult
        // a successful load resets the retry state
        retry.backoff.reset()
        retry.currentDelay = 0L
    }

    override fun onFailedToShow(showError: ShowError) {
        logInfo("failed to show: $showError")
        // With the toggle off, every show error reloads. With it on, only ShowFailed,
        // NoLongerAvailable and AlreadyUsed reload; Capped, NotRequested and Loading keep the
        // current wrapper.
        if (XMediatorToggles.simplifiedNoReadyCheckOnShow.not()) {
            load()
        } else {
            when (showError) {
                is ShowError.ShowFailed, ShowError.NoLongerAvailable, ShowError.AlreadyUsed -> load()
                is ShowError.Capped, ShowError.NotRequested, ShowError.Loading -> Unit
            }
        }
    }

    override fun onFailedToLoad() {
        logInfo("failed to load")
        retry.schedule { retryLoad(this) }
    }

    override fun onDismissed() {
        logInfo("ad was dismissed")
        load()
    }

    override fun onExpired() {
        logInfo("onExpired")
        load()
    }

    fun show(activity: Activity, adSpace: String?) {
        wrapper?.show(activity, adSpace)
    }

    private fun logInfo(text: String) {
        XMediatorLogger.info(Category.autoloadingAd) { "$placementId $text" }
    }

    private fun logRetryDebug() {
        XMediatorLogger.debug(Category.autoloadingAd) { "$placementId will retry" }
    }

    private companion object {
        private fun retryLoad(ref: AutoLoadingFullscreen<*>) {
            ref.logRetryDebug()
            ref.load()
        }
    }
}
