/*
 * Wraps a Chartboost interstitial as a mediation InterstitialAdapter. onLoad creates an
 * Interstitial and caches it, and one callback object turns the SDK's cache, show, impression,
 * click and dismiss events into loadListener and showListener calls. isReady and onShowed both
 * depend on the cached state, so showing works only after a successful load and before onDestroy
 * clears the reference.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.categoryName

internal class ChartboostInterstitialAdapter(private val loadParams: ChartboostLoadParams) :
    InterstitialAdapter() {

    private var interstitial: Interstitial? = null

    /**
     * False when no interstitial exists yet or when it has not finished caching.
     */
    override fun isReady(): Boolean =
        interstitial?.isCached() ?: false

    override fun onDestroy() {
        // Only drops the reference; after this, isReady returns false and onShowed does nothing.
        interstitial = null
        XMediatorLogger.debug(Category.categoryName) { "onDestroy" }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.categoryName) { "onLoad" }

        // Each load replaces any earlier interstitial with a new one for the configured location
        // and mediation info.
        interstitial =
            Interstitial(loadParams.adLocation, interstitialCallback, loadParams.mediation)
        interstitial?.cache()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.categoryName) { "onShowed" }

        // When the ad is missing or not cached, nothing is shown and no listener is called from
        // here.
        if (interstitial != null && interstitial?.isCached() == true) {
            interstitial?.show()
        }
    }

    /**
     * Created during construction, so it is set before onLoad passes it to the Interstitial.
     */
    private val interstitialCallback = object : InterstitialCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            // A null cacheError means caching succeeded; otherwise the error code's name is sent
            // as RequestFailed.
            if (cacheError == null) {
                XMediatorLogger.debug(Category.categoryName) { "onAdLoaded" }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.categoryName) { "onFailedToLoad: with code ${cacheError.code.name} -> ${cacheError.exception?.message}" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorName = cacheError.code.name)
                )
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.categoryName) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {}

        override fun onAdShown(showEvent: ShowEvent, error: ShowError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.categoryName) { "onAdShown" }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.categoryName) { "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
            }
        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            XMediatorLogger.debug(Category.categoryName) { "onAdClicked" }

            // Clicks that come with an error are logged but not forwarded.
            if (clickError == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdDismiss(dismissEvent: DismissEvent) {
            XMediatorLogger.debug(Category.categoryName) { "onAdDismiss" }
            // Dismissal is forwarded directly, and the interstitial reference is kept until
            // onDestroy.
            showListener?.onDismissed()
        }
    }
}
