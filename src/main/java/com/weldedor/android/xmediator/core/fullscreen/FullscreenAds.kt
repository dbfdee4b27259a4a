/*
 * Holds one AutoLoadingFullscreen per placement id in a concurrent map and routes load, readiness
 * and show calls to it. The first load for a placement creates and starts its ad, which then
 * reloads itself. Show either targets one placement or picks the highest-ecpm ad across all
 * placements.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.capping.domain.engine.DecisionEngine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap

internal class FullscreenAds<T : Any>(
    private val autoLoadingAdFactory: AutoLoadingAdFactory<T>,
    private val decisionEngine: DecisionEngine
) {
    private val placementAds = ConcurrentHashMap<String, AutoLoadingFullscreen<T>>()

    /**
     * Capped means the decision engine returned at least one reason for this ad type and ad space.
     */
    fun isCapped(adType: AdType, adSpace: String): Boolean =
        decisionEngine.evaluate(adType, adSpace).reasons.isNotEmpty()

    fun isReady(placementId: String): Boolean =
        placementAds[placementId]?.isReady() ?: false

    /**
     * Returns true when a load was started. That is the first call for a placement, or a later
     * call only when manual reloading is enabled.
     */
    fun load(placementId: String): Boolean = if (placementAds.containsKey(placementId).not()) {
        autoLoadingAdFactory.create(placementId).also { ad ->
            ad.load()
            placementAds[placementId] = ad
        }
        true
    } else {
        if (XMediatorToggles.isFullscreenAdsManualReloadingEnabled) {
            placementAds[placementId]?.load()
            true
        } else {
            false
        }
    }

    fun loadedAd(placementId: String): AutoLoadingFullscreen<T>? =
        placementAds[placementId]?.takeIf { it.isReady() }

    fun show(
        placementId: String,
        activity: Activity,
        adSpace: String? = null
    ): Either<ShowError, Unit> {
        val current = placementAds[placementId] ?: return ShowError.NotRequested.error()
        // With the toggle on, the readiness check is skipped and the call goes straight to the
        // wrapper.
        if (XMediatorToggles.simplifiedNoReadyCheckOnShow.not() && current.isReady().not())
            return ShowError.Loading.error()

        current.show(activity, adSpace)
        return Unit.success()
    }

    fun isReady(): Boolean =
        placementAds.isNotEmpty() && placementAds.values.any { it.isReady() }

    fun show(activity: Activity, adSpace: String? = null): Either<ShowError, Unit> {
        val autoLoadingAd = when {
            placementAds.isEmpty() -> return ShowError.NotRequested.error()
            else -> placementAds.values
                .run {
                    // without the ready check, prefer loaded ads and fall back to any ad
                    if (XMediatorToggles.simplifiedNoReadyCheckOnShow) {
                        // Take ads at ecpm 2.0 with a loadResult and 5.0 without one: only the 2.0
                        // ad is a candidate. If no ad has a loadResult, all ads are candidates. An
                        // empty candidate list yields ShowError.Loading.
                        filter { it.loadResult != null }
                            .takeUnless { it.isEmpty() }
                            ?: toList()
                    } else {
                        filter { it.isReady() }
                    }
                }
                .asIterable()
                .maxByOrNull { it.ecpm } ?: return ShowError.Loading.error()
        }
        autoLoadingAd.show(activity, adSpace)
        return Unit.success()
    }
}
