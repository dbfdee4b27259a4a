/*
 * Puts an autorefreshed native ad into the Native's render surface, or falls back to the banner
 * state when showing fails. It clears the surface, then calls ad.show with the render request's
 * configuration and view. On success it marks the ad shown on the autorefresh listener, reports
 * load and show to the Native's own listener, and stores the result as the current nativeAd.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.BannerViewable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.domain.native_.NativeRenderRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.mapResult
import com.drabenex.xmediator.core.utils.logging.Level

internal suspend fun Native.showAutorefreshBody(
    ad: NativeAd,
    renderRequest: NativeRenderRequest,
    listener: Native.AutorefreshListener
) {
    val parentView = renderSurface.widget
    parentView?.removeAllViews()

    // With no container the ad can never be shown, so it is destroyed here.
    if (parentView == null) {
        log.log(Level.ERROR, ::adContainerNullMessage)
        ad.destroy()
        return
    }

    // The Native's own listener is passed, not the autorefresh parameter, which shadows it; the
    // qualifier keeps the two apart.
    val nativeResult = ad.show(
        parentView,
        renderRequest.nativeConfiguration,
        renderRequest.nativeView,
        this@showAutorefreshBody.listener
    )

    when (nativeResult) {
        is Either.Success -> {
            log.log(Level.INFO) { successMessage(renderRequest) }
            listener.markShown(ad)
            this@showAutorefreshBody.listener?.onLoaded(nativeResult.value.waterfallResult.mapResult())
            this@showAutorefreshBody.listener?.onShowed()
            this@showAutorefreshBody.nativeAd = nativeResult.value
        }
        is Either.Error -> {
            log.log(Level.INFO) { failureMessage(renderRequest, nativeResult) }
            ad.destroy()

            // On failure the same surface is reused as a banner; if it is not a BannerViewable, or
            // bannerState is null, the surface stays empty.
            val view = renderSurface.widget as? BannerViewable
            if (view == null) {
                log.log(Level.ERROR, ::viewableNullMessage)
                return
            }

            bannerState?.let {
                bannerShow.showBanner(it, view)
            }
        }
    }
}

private fun adContainerNullMessage(): String =
    "Show autorefresh failed. Container is null"

private fun successMessage(renderRequest: NativeRenderRequest): String =
    "Show autorefresh success. { layout: ${renderRequest.nativeConfiguration.layout} }"

private fun viewableNullMessage(): String =
    "Cannot reconfigure autorefresh. Viewable is null"

private fun failureMessage(renderRequest: NativeRenderRequest, nativeResult: Either.Error<*, *>): String =
    "Show autorefresh failure. { layout: ${renderRequest.nativeConfiguration.layout}, error: ${nativeResult.error} }"
