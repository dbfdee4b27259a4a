// Stand-in for the Moloco SDK's ads (com.moloco.sdk:moloco-sdk), which is not rebuilt here. No network
// is reached: load makes the ad ready at once from the bid response; show "plays" a full-screen ad to
// the end (shown, for rewarded ads started/completed/rewarded, then hidden). Callbacks come on the main
// thread.
package com.moloco.sdk.publisher

import android.content.Context
import android.widget.FrameLayout

interface MolocoAd {
    val adUnitId: String
}

class MolocoAdError(val networkName: String, val adUnitId: String, val errorType: ErrorType, val description: String) {
    enum class ErrorType(val errorCode: Int, val description: String) {
        SDK_INIT_ERROR(1001, "SDK is not initialized"),
        AD_BID_PARSE_ERROR(2001, "Bid response could not be parsed"),
        AD_SHOW_ERROR_NOT_LOADED(3001, "Ad is not loaded"),
    }

    enum class AdCreateError(val errorCode: Int, val description: String) {
        SDK_INIT_WAS_NOT_COMPLETED(100, "SDK initialization was not completed"),
    }
}

interface AdLoad {
    val isLoaded: Boolean
    fun load(bidResponse: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdHidden(molocoAd: MolocoAd)
    fun onAdClicked(molocoAd: MolocoAd)
}

interface InterstitialAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onRewardedVideoStarted(molocoAd: MolocoAd)
    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
    fun onUserRewarded(molocoAd: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

/** Loading shared by every Moloco ad: an empty bid response fails, any other is the ad to show. */
private class BidLoader(private val ad: MolocoAd) {
    var isLoaded = false
    var destroyed = false

    fun load(bidResponse: String, listener: AdLoad.Listener?) {
        Moloco.handler.post {
            if (destroyed) return@post
            if (bidResponse.isBlank()) {
                listener?.onAdLoadFailed(error(MolocoAdError.ErrorType.AD_BID_PARSE_ERROR))
            } else {
                isLoaded = true
                listener?.onAdLoadSuccess(ad)
            }
        }
    }

    fun error(type: MolocoAdError.ErrorType) = MolocoAdError("Moloco", ad.adUnitId, type, type.description)
}

abstract class FullscreenAd<L : AdShowListener> internal constructor(final override val adUnitId: String) : AdLoad, MolocoAd {
    private val loader = BidLoader(this)
    override val isLoaded: Boolean get() = loader.isLoaded && !loader.destroyed

    override fun load(bidResponse: String, listener: AdLoad.Listener?) = loader.load(bidResponse, listener)

    fun show(listener: L?) {
        if (!isLoaded) {
            Moloco.handler.post { listener?.onAdShowFailed(loader.error(MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED)) }
            return
        }
        // A shown ad is used up; the next show needs a new ad.
        loader.isLoaded = false
        // Clicks are never reported by this stub; the SDK calls onAdClicked when the user taps the
        // ad.
        Moloco.handler.post { listener?.onAdShowSuccess(this) }
        Moloco.handler.post { listener?.let { played(it) } }
        Moloco.handler.post { listener?.onAdHidden(this) }
    }

    /** What a played ad reports before it is hidden. */
    internal open fun played(listener: L) {}

    fun destroy() {
        loader.destroyed = true
    }
}

class InterstitialAd internal constructor(adUnitId: String) : FullscreenAd<InterstitialAdShowListener>(adUnitId)

class RewardedInterstitialAd internal constructor(adUnitId: String) : FullscreenAd<RewardedInterstitialAdShowListener>(adUnitId) {
    override fun played(listener: RewardedInterstitialAdShowListener) {
        listener.onRewardedVideoStarted(this)
        listener.onRewardedVideoCompleted(this)
        listener.onUserRewarded(this)
    }
}

/** A banner is its own view; once loaded it shows its ad while on screen. */
class Banner internal constructor(context: Context, override val adUnitId: String, val widthDp: Int, val heightDp: Int) :
    FrameLayout(context), AdLoad, MolocoAd {
    private val loader = BidLoader(this)
    private var showListener: BannerAdShowListener? = null
    override val isLoaded: Boolean get() = loader.isLoaded && !loader.destroyed

    override fun load(bidResponse: String, listener: AdLoad.Listener?) = loader.load(bidResponse, listener)

    /**
     * The listener is only kept: this stub never calls it, unlike the SDK, whose banner reports
     * being shown.
     */
    fun setAdShowListener(listener: BannerAdShowListener?) {
        showListener = listener
    }

    fun destroy() {
        loader.destroyed = true
    }
}
