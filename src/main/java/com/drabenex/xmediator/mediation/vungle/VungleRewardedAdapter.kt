/*
 * Connects a Vungle rewarded ad to the mediator's RewardedAdapter contract, following the same
 * flow as the interstitial adapter with a reward callback added. onLoad builds a RewardedAd on the
 * context chosen by resolveContext, attaches one shared listener and loads it with the ad markup.
 * The ad is kept in rewardedAd, which isReady, onShowed and onDestroy read. The listener logs each
 * SDK event and forwards it to loadListener, showListener or rewardListener from the base class.
 * Until onLoad runs, or after onDestroy, isReady is false and onShowed does nothing.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungleCategory
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
) : RewardedAdapter() {

    /**
     * Null before the first onLoad and after onDestroy; every onLoad replaces it with a new ad.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * One listener instance serves every ad created here; each forward is a safe call, so an unset
     * base-class listener simply drops the event.
     */
    private val rewardedListener = object : RewardedAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungleCategory) { loadedMessage(baseAd) }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungleCategory) { loadErrorMessage(adError) }
            // The SDK error's code and message become a RequestFailed load error for the mediator.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adError.code,
                    message = adError.errorMessage
                )
            )
        }

        // Unlike the interstitial adapter, this failure is logged at warning level; only the code
        // is passed on in ShowFailed.
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.warning(Category.vungleCategory) { showErrorMessage(adError) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungleCategory) { impressionMessage(baseAd) }
            showListener?.onNetworkImpression()
        }

        // The only path to onEarnReward: a reward is granted solely when the SDK reports one,
        // independently of the dismissal callback.
        override fun onAdRewarded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungleCategory) { rewardedMessage(baseAd) }
            rewardListener?.onEarnReward()
        }

        // SDK start maps to the mediator's "showed" event.
        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { showedMessage(baseAd) }
            showListener?.onShowed()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { dismissedMessage(baseAd) }
            showListener?.onDismissed()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { clickedMessage(baseAd) }
            showListener?.onClicked()
        }

        // Logged only; no mediator listener receives this event.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { leftApplicationMessage(baseAd) }
        }

        private fun rewardedMessage(baseAd: BaseAd) =
            "Rewarded.OnAdRewarded for: ${baseAd.placementId}"

        private fun showedMessage(baseAd: BaseAd) = "Rewarded.OnShowed for: ${baseAd.placementId}"

        private fun dismissedMessage(baseAd: BaseAd) =
            "Rewarded.OnDismissed for: ${baseAd.placementId}"

        private fun clickedMessage(baseAd: BaseAd) = "Rewarded.OnClicked for: ${baseAd.placementId}"

        private fun leftApplicationMessage(baseAd: BaseAd) =
            "Rewarded.OnLeftApplication for: ${baseAd.placementId}"

        private fun impressionMessage(baseAd: BaseAd) =
            "Rewarded.OnNetworkImpression for: ${baseAd.placementId}"

        private fun showErrorMessage(adError: VungleError) =
            "Rewarded.ShowOnError: Code ${adError.code}- ${adError.errorMessage}"

        private fun loadErrorMessage(adError: VungleError) =
            "Rewarded.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun loadedMessage(baseAd: BaseAd) =
            "Rewarded.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"
    }

    /**
     * Requires both a stored ad and the SDK's canPlayAd; with no ad, the elvis operator yields
     * false.
     */
    override fun isReady(): Boolean = rewardedAd?.canPlayAd() ?: false

    /**
     * Clearing the listener first stops any later callbacks from the discarded ad from reaching
     * the mediator.
     */
    override fun onDestroy() {
        rewardedAd?.adListener = null
        rewardedAd = null
    }

    /**
     * The listener is set before load starts so the load result is delivered through it; the
     * context is resolved fresh on every load.
     */
    override fun onLoad() {
        val ad = RewardedAd(resolveContext(), loadParams.placementId).also {
            it.adListener = rewardedListener
            it.load(loadParams.adMarkup)
        }
        rewardedAd = ad
    }

    /**
     * The activity argument is ignored; with no loaded ad this is a no-op.
     */
    override fun onShowed(activity: Activity) {
        rewardedAd?.play()
    }

    // Falls back to the application when the activity is no longer available.
    private fun resolveContext(): Context =
        if (loadParams.useApplicationContextForFullscreen) {
            // The flag takes priority over a still-available activity.
            XMediatorLogger.debug(Category.vungleCategory) { applicationContextMessage() }
            application
        } else {
            // The activity is held only weakly; once it has been collected, get() returns null and
            // the application is used instead.
            activityWeakReference.get() ?: application
        }

    private fun applicationContextMessage() = "Using application context to load rewarded ad."
}
