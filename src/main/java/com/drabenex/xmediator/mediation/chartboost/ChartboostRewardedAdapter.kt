/*
 * Wraps a Chartboost rewarded ad for the mediation layer. onLoad builds a Rewarded object from the
 * load params' location and mediation value and asks it to cache, and the shared callback object
 * then reports the cache result to loadListener. onShowed displays the ad only when it is cached,
 * after which the same callback forwards shown, click, impression, reward and dismiss events to
 * showListener and rewardListener. The rewarded field is the state these paths share, and
 * onDestroy clears it so isReady reports false until the next load.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.categoryName

internal class ChartboostRewardedAdapter(private val loadParams: ChartboostLoadParams) : RewardedAdapter() {

    /**
     * Null before the first onLoad and after onDestroy; each onLoad replaces it with a fresh
     * instance.
     */
    private var rewarded: Rewarded? = null

    override fun isReady(): Boolean =
        run {
            // A missing instance counts as not ready, so this is false before any load and after
            // destroy.
            return rewarded?.isCached ?: false
        }

    /**
     * Kept as one field so every Rewarded made by onLoad reports to the same handler; listeners
     * are read when each event arrives, so a null listener simply drops that event.
     */
    private val rewardedCallback = object : RewardedCallback {
        override fun onAdDismiss(event: DismissEvent) {
            XMediatorLogger.debug(Category.categoryName) { dismissLogMessage() }
            showListener?.onDismissed()
        }

        // A null CacheError signals success; otherwise the enum name of the error code becomes the
        // errorName of the load error.
        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.categoryName) { loadedLogMessage() }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.categoryName) { failedToLoadLogMessage(error) }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.code.name))
            }
        }

        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.categoryName) { shownLogMessage() }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.categoryName) { failedToShowLogMessage(error) }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
            }
        }

        override fun onAdRequestedToShow(event: ShowEvent) {
            // Intentionally empty
        }

        // The click is logged even when the SDK reports a click error, but only error-free clicks
        // reach showListener.
        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            XMediatorLogger.debug(Category.categoryName) { clickedLogMessage() }
            if (error == null) {
                showListener?.onClicked()
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.categoryName) { impressionLogMessage() }
            showListener?.onNetworkImpression()
        }

        override fun onRewardEarned(event: RewardEvent) {
            XMediatorLogger.debug(Category.categoryName) { rewardEarnedLogMessage() }
            rewardListener?.onEarnReward()
        }
    }

    override fun onDestroy() {
        rewarded = null
        XMediatorLogger.debug(Category.categoryName) { destroyLogMessage() }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.categoryName) { loadLogMessage() }
        // A second onLoad discards the earlier instance and whatever it had cached.
        rewarded = Rewarded(loadParams.adLocation, rewardedCallback, loadParams.mediation)
        rewarded?.cache()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.categoryName) { showedLogMessage() }
        // When nothing is cached (never loaded, load failed or destroyed), nothing is shown and no
        // show listener event is sent.
        if (rewarded?.isCached == true) {
            rewarded?.show()
        }
    }

    private fun dismissLogMessage() = "onAdDismiss"

    private fun loadedLogMessage() = "onAdLoaded"

    /**
     * When the error carries no exception, the text ends in "null".
     */
    private fun failedToLoadLogMessage(error: CacheError) = "onFailedToLoad: with code ${error.code.name} -> ${error.exception?.message}"

    private fun clickedLogMessage() = "onAdClicked"

    private fun shownLogMessage() = "onAdShown"

    private fun failedToShowLogMessage(error: ShowError) = "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}"

    private fun impressionLogMessage() = "onImpressionRecorded"

    private fun rewardEarnedLogMessage() = "onRewardEarned"

    private fun destroyLogMessage() = "onDestroy"

    private fun loadLogMessage() = "onLoad"

    private fun showedLogMessage() = "onShowed"
}
