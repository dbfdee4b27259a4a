// Stand-in for com.draratix.android.sdk.placement.Placement of the DraraTix SDK, which is not
// rebuilt here. No network: loadAd makes an ad available at once; showAd plays it to the end
// (started, impression, rewarded, closed). Callbacks come on the main thread after the call returns.
package com.draratix.android.sdk.placement

import android.os.Handler
import com.draratix.android.sdk.core.DraraTixErrors

class Placement internal constructor(val name: String, private val handler: Handler) {
    private var available = false

    fun isAdAvailable(): Boolean = available

    fun loadAd(onLoaded: (Boolean) -> Unit) {
        handler.post {
            available = true
            onLoaded(true)
        }
    }

    fun showAd(listener: DraraTixRewardedShowListener) {
        if (!available) {
            handler.post { listener.onAdDisplayError(this, DraraTixErrors.AD_NOT_AVAILABLE) }
            return
        }
        // A shown ad is used up; the next show needs a new load.
        available = false
        handler.post { listener.onAdStarted(this) }
        handler.post { listener.onAdImpression(this) }
        handler.post { listener.onAdRewarded(this, REWARD_NAME, 1) }
        handler.post { listener.onAdClosed(this, true) }
    }

    private companion object {
        const val REWARD_NAME = "reward"
    }
}
