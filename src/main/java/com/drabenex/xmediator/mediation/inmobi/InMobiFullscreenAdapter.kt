/*
 * Adapts an InMobi interstitial to the mediator's rewarded adapter contract. onLoad builds a new
 * InMobiInterstitial for the configured placement, hands it the one shared event listener, and
 * loads it, with the bid response if one was supplied. The listener turns SDK callbacks into calls
 * on the inherited load, show and reward listeners. Callbacks that have no mediator counterpart
 * are only logged. isReady and onShowed act on whichever instance the last onLoad created, and
 * onDestroy drops it, so a show only works after a load and before destroy.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.getCategory
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiFullscreenAdapter(
    private val applicationContext: Context,
    private val inMobiLoadParams: InMobiLoadParams
) : RewardedAdapter() {

    /**
     * Replaced on every onLoad and set to null by onDestroy; while null, isReady returns false and
     * onShowed does nothing.
     */
    private var interstitialAd: InMobiInterstitial? = null

    /**
     * One listener object is passed to every interstitial this adapter creates, so any of those
     * instances reports through the same inherited listeners.
     */
    private val interstitialAdEventListener: InterstitialAdEventListener =
        object : InterstitialAdEventListener() {
            override fun onAdLoadSucceeded(
                inMobiInterstitial: InMobiInterstitial,
                info: AdMetaInfo
            ) {
                XMediatorLogger.debug(Category.getCategory()) { adLoadedLogMessage() }
                // The creative ID from the SDK's metadata is the only load info forwarded.
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        info.creativeID
                    )
                )
            }

            override fun onAdLoadFailed(
                inMobiInterstitial: InMobiInterstitial,
                status: InMobiAdRequestStatus
            ) {
                XMediatorLogger.warning(Category.getCategory()) { failedToLoadLogMessage(status) }
                // The numeric status code is stringified into errorName and the SDK's message is
                // passed through unchanged.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = status.statusCode.toString(),
                        message = status.message
                    )
                )
            }

            // Fetch success and failure are only logged; the load outcome reaches loadListener
            // through onAdLoadSucceeded or onAdLoadFailed.
            override fun onAdFetchSuccessful(p0: InMobiInterstitial, p1: AdMetaInfo) {
                XMediatorLogger.debug(Category.getCategory()) { adFetchSuccessfulLogMessage() }
            }

            override fun onAdFetchFailed(
                p0: InMobiInterstitial,
                p1: InMobiAdRequestStatus
            ) {
                XMediatorLogger.debug(Category.getCategory()) { adFetchFailedLogMessage() }
            }

            override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.getCategory()) { adShownLogMessage() }
                showListener?.onShowed()
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                XMediatorLogger.warning(Category.getCategory()) { failedToShowLogMessage() }
                // The SDK callback carries no status, so the error is built with no details.
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed()
                )
            }

            override fun onAdWillDisplay(p0: InMobiInterstitial) {
                XMediatorLogger.debug(Category.getCategory()) { adWillDisplayLogMessage() }
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.getCategory()) { adDismissLogMessage() }
                showListener?.onDismissed()
            }

            override fun onAdImpression(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.getCategory()) { impressionRecordedLogMessage() }
                // The SDK's impression callback is forwarded as a network impression, separate
                // from the onShowed display event.
                showListener?.onNetworkImpression()
            }

            override fun onRequestPayloadCreated(p0: ByteArray?) {
                XMediatorLogger.debug(Category.getCategory()) { requestPayloadCreatedLogMessage() }
            }

            override fun onRequestPayloadCreationFailed(p0: InMobiAdRequestStatus) {
                XMediatorLogger.debug(Category.getCategory()) { requestPayloadCreationFailedLogMessage() }
            }

            override fun onAdClicked(ad: InMobiInterstitial, p1: Map<Any?, Any?>?) {
                XMediatorLogger.debug(Category.getCategory()) { adClickedLogMessage() }
                showListener?.onClicked()
            }

            override fun onUserLeftApplication(p0: InMobiInterstitial) {
                XMediatorLogger.debug(Category.getCategory()) { userLeftApplicationLogMessage() }
            }

            override fun onRewardsUnlocked(
                ad: InMobiInterstitial,
                p1: MutableMap<Any?, Any?>?
            ) {
                XMediatorLogger.debug(Category.getCategory()) { rewardEarnedLogMessage() }
                // The reward map from the SDK is not read; the reward listener is notified with no
                // amount or type.
                rewardListener?.onEarnReward()
            }
        }

    /**
     * The elvis operator makes a missing instance, before load or after destroy, count as not
     * ready.
     */
    override fun isReady(): Boolean = interstitialAd?.isReady ?: false

    override fun onDestroy() {
        // Only the reference is cleared here; no SDK call is made on the instance.
        interstitialAd = null
        XMediatorLogger.debug(Category.getCategory()) { onDestroyMessage() }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.getCategory()) { onLoadMessage() }
        // A fresh instance is created on every load, keyed by the placement ID from the load
        // params.
        interstitialAd = InMobiInterstitial(
            applicationContext, inMobiLoadParams.placementId, interstitialAdEventListener
        )

        // With a bid response, its string is encoded with toByteArray (UTF-8 by default) and
        // passed to load; with none, the plain load() overload is used.
        inMobiLoadParams.bidResponse?.let { bidResponse ->
            interstitialAd?.load(bidResponse.toByteArray())
            XMediatorLogger.debug(Category.getCategory()) { onLoadWithBidResponseMessage() }
        } ?: interstitialAd?.load()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.getCategory()) { onShowedMessage() }
        // If the ad is not ready, nothing is shown and no show callback fires. The activity
        // argument is not passed to the SDK.
        if (interstitialAd?.isReady == true) {
            interstitialAd?.show()
        }
    }

    /**
     * The message builders are extensions on the adapter, so they can read the private load
     * params, and every message can carry the placement ID.
     */
    companion object {
        private fun InMobiFullscreenAdapter.requestPayloadCreationFailedLogMessage() = "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.requestPayloadCreatedLogMessage() = "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adWillDisplayLogMessage() = "onAdWillDisplay placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adLoadedLogMessage() = "onAdLoaded placementId:${inMobiLoadParams.placementId}"
        /**
         * For example, a status code 1 with message "x" on placement 5 gives "onFailedToLoad
         * placementId:5: with code 1 -> x".
         */
        private fun InMobiFullscreenAdapter.failedToLoadLogMessage(adRequestStatus: InMobiAdRequestStatus) = "onFailedToLoad placementId:${inMobiLoadParams.placementId}: with code ${adRequestStatus.statusCode} -> ${adRequestStatus.message}"

        private fun InMobiFullscreenAdapter.adFetchSuccessfulLogMessage() = "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adFetchFailedLogMessage() = "onAdFetchFailed placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.impressionRecordedLogMessage() = "onImpressionRecorded placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adShownLogMessage() = "onAdShown placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.failedToShowLogMessage() = "onFailedToShow placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adDismissLogMessage() = "onAdDismiss placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.adClickedLogMessage() = "onAdClicked placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.userLeftApplicationLogMessage() = "onUserLeftApplication placementId:${inMobiLoadParams.placementId}"
        private fun InMobiFullscreenAdapter.rewardEarnedLogMessage() = "onRewardEarned placementId:${inMobiLoadParams.placementId}"
        private fun onLoadMessage() = "onLoad"
        private fun onLoadWithBidResponseMessage() = "onLoad with bidResponse"
        private fun onShowedMessage() = "onShowed"
        private fun onDestroyMessage() = "onDestroy"

    }
}
