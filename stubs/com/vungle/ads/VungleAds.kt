// Stand-in for the Vungle (Liftoff Monetize) SDK, com.vungle:vungle-ads, which is not rebuilt here:
// initialization and bidding tokens. No network is reached; callbacks come on the main thread after
// the call returns, as with the real SDK.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

interface BidTokenCallback {
    fun onBidTokenCollected(bidToken: String)
    fun onBidTokenError(errorMessage: String)
}

object VungleAds {
    internal val handler by lazy { Handler(Looper.getMainLooper()) }
    private var appId: String? = null

    @JvmStatic
    fun init(context: Context, appId: String, callback: InitializationListener) {
        handler.post {
            if (appId.isBlank()) {
                callback.onError(VungleError(VungleError.INVALID_APP_ID, "App id is empty"))
            } else {
                this.appId = appId
                callback.onSuccess()
            }
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = appId != null

    /** A token is only given once the SDK is initialized; it identifies this device's next bid. */
    @JvmStatic
    fun getBiddingToken(context: Context, callback: BidTokenCallback) {
        handler.post {
            if (isInitialized()) callback.onBidTokenCollected(UUID.randomUUID().toString())
            else callback.onBidTokenError("SDK is not initialized")
        }
    }
}

/** The privacy values the app passes; kept for the ads this process loads. */
object VunglePrivacySettings {
    private var gdprStatus: Boolean? = null
    private var ccpaStatus: Boolean? = null
    private var coppaStatus: Boolean? = null

    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String?) {
        // consentMessageVersion is ignored in this stub, while the real SDK stores it with the
        // GDPR status.
        gdprStatus = optIn
    }

    @JvmStatic
    fun setCCPAStatus(optIn: Boolean) {
        ccpaStatus = optIn
    }

    @JvmStatic
    fun setCOPPAStatus(isUserCoppa: Boolean) {
        coppaStatus = isUserCoppa
    }
}

class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage) {
    companion object {
        const val INVALID_APP_ID = 2
        const val SDK_NOT_INITIALIZED = 6
        const val AD_NOT_LOADED = 210
    }
}
