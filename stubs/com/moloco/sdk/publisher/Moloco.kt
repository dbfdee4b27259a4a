// Stand-in for the Moloco SDK (com.moloco.sdk:moloco-sdk), which is not rebuilt here: initialization,
// bid tokens and ad creation. No network is reached; callbacks come on the main thread after the call
// returns, as with the real SDK.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.UUID

data class MediationInfo(val name: String)

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

fun interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(initStatus: MolocoInitStatus)
}

fun interface MolocoBidTokenListener {
    fun onBidTokenResult(bidToken: String, errorType: MolocoAdError.ErrorType?)
}

object Moloco {
    internal val handler by lazy { Handler(Looper.getMainLooper()) }
    internal var appContext: Context? = null
        private set

    @JvmStatic
    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener?) {
        handler.post {
            // Any non-blank app key succeeds here, while the real SDK checks the key with its
            // servers and can fail for an unknown one.
            val status = if (initParams.appKey.isBlank()) {
                MolocoInitStatus(Initialization.FAILURE, "App key is empty")
            } else {
                appContext = initParams.appContext.applicationContext ?: initParams.appContext
                MolocoInitStatus(Initialization.SUCCESS, "Initialized")
            }
            listener?.onMolocoInitializationStatus(status)
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = appContext != null

    @JvmStatic
    fun getBidToken(mediationInfo: MediationInfo, context: Context, listener: MolocoBidTokenListener) {
        handler.post {
            // The token is a random UUID here, while the real SDK's token carries device and app
            // signals for the bidder.
            if (isInitialized()) listener.onBidTokenResult(UUID.randomUUID().toString(), null)
            else listener.onBidTokenResult("", MolocoAdError.ErrorType.SDK_INIT_ERROR)
        }
    }

    @JvmStatic
    fun createInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkString: String?,
        callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(callback) { InterstitialAd(adUnitId) }

    @JvmStatic
    fun createRewardedInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkString: String?,
        callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(callback) { RewardedInterstitialAd(adUnitId) }

    @JvmStatic
    fun createBanner(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkString: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(callback) { Banner(it, adUnitId, 320, 50) }

    @JvmStatic
    fun createBannerTablet(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkString: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(callback) { Banner(it, adUnitId, 728, 90) }

    @JvmStatic
    fun createMREC(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkString: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) = create(callback) { Banner(it, adUnitId, 300, 250) }

    private fun <T> create(callback: (T?, MolocoAdError.AdCreateError?) -> Unit, ad: (Context) -> T) {
        handler.post {
            val context = appContext
            if (context == null) callback(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED)
            else callback(ad(context), null)
        }
    }
}
