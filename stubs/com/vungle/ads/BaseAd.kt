// Stand-in for the Vungle SDK's ads (com.vungle:vungle-ads), which is not rebuilt here. No network is
// reached: load makes the ad playable at once when the SDK is initialized; play "plays" it to the end
// (start, impression, reward for rewarded ads, end). Callbacks come on the main thread.
package com.vungle.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicInteger

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface InterstitialAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

abstract class BaseAd(val context: Context, val placementId: String) {
    var creativeId: String? = null
        private set
    private var loaded = false

    internal abstract val baseListener: BaseAdListener?

    /** [adMarkup] is the bid's markup for a bidding placement, null for a waterfall one. */
    fun load(adMarkup: String?) {
        // adMarkup is ignored in this stub, while the real SDK loads the creative that the bid's
        // markup names.
        VungleAds.handler.post {
            if (!VungleAds.isInitialized()) {
                baseListener?.onAdFailedToLoad(this, VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK is not initialized"))
                return@post
            }
            loaded = true
            creativeId = "creative-${creatives.incrementAndGet()}"
            baseListener?.onAdLoaded(this)
        }
    }

    fun canPlayAd(): Boolean = loaded

    /** Plays a loaded ad once: start, impression, [completed], end. */
    internal fun playOnce(completed: () -> Unit = {}) {
        if (!loaded) {
            VungleAds.handler.post {
                baseListener?.onAdFailedToPlay(this, VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded"))
            }
            return
        }
        loaded = false
        VungleAds.handler.post { baseListener?.onAdStart(this) }
        VungleAds.handler.post { baseListener?.onAdImpression(this) }
        VungleAds.handler.post(completed)
        VungleAds.handler.post { baseListener?.onAdEnd(this) }
    }

    private companion object {
        val creatives = AtomicInteger()
    }
}

class InterstitialAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    var adListener: InterstitialAdListener? = null
    override val baseListener: BaseAdListener? get() = adListener

    fun play() = playOnce()
}

class RewardedAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    var adListener: RewardedAdListener? = null
    override val baseListener: BaseAdListener? get() = adListener

    fun play() = playOnce { adListener?.onAdRewarded(this) }
}

enum class BannerAdSize(val width: Int, val height: Int) {
    BANNER(320, 50),
    BANNER_LEADERBOARD(728, 90),
    VUNGLE_MREC(300, 250),
}

class BannerAd(context: Context, placementId: String, val adSize: BannerAdSize) : BaseAd(context, placementId) {
    private var listener: BannerAdListener? = null
    override val baseListener: BaseAdListener? get() = listener

    /** The loaded banner's view; a banner starts (and makes its impression) when it is loaded. */
    val bannerView: View? by lazy { FrameLayout(context) }

    fun setAdListener(adListener: BannerAdListener?) {
        listener = adListener
    }

    /** Ends the banner: it loads and shows nothing more. */
    fun finishAd() {
        // This stub only drops the listener; the real finishAd also destroys the banner and its
        // view.
        listener = null
    }
}
