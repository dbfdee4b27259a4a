/*
 * Converts LevelPlay SDK objects into the mediation layer's types and wraps a few SDK calls.
 * Revenue becomes eCPM by multiplying by 1000, impression and expiration info gain extras maps,
 * and core banner sizes map to LevelPlay sizes. The test suite either opens at once or is deferred
 * through LevelPlayAdapterPrefs, depending on LevelPlayToggles.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

/**
 * Revenue is taken per impression and scaled to a per-thousand value, so a revenue of 0.002 gives
 * an eCPM of 2.0.
 */
internal val LevelPlayAdInfo.ecpm: Float
    get() {
        return (this.revenue * 1000).toFloat()
    }

/**
 * This is true only when the auto-refresh toggle is on and the network name is empty or
 * whitespace. With the toggle off, no ad counts as invalid.
 */
internal fun LevelPlayAdInfo.isInvalid(): Boolean {
    return LevelPlayToggles.isAutoRefreshEnabled && adNetwork.isBlank()
}

/**
 * Outside debug mode the suite is not launched now. The flag is saved so that
 * isIntegrationTestSuiteEnabled reports true on a later start, and the dialog tells the user to
 * reopen the app.
 */
internal fun openIntegrationTestSuite(context: Context) {
    if (LevelPlayToggles.isDebugEnabled) {
        LevelPlay.launchTestSuite(context.applicationContext)
    } else {
        LevelPlayAdapterPrefs.enableIntegrationTestSuite(context)
        AlertDialog.Builder(context)
            .setTitle("LevelPlay Test Suite")
            .setMessage("You need to reopen the app to launch the Test Suite.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

internal fun AdQualityAdBlockedInfo.toAdapterExpirationInfo() = AdapterExpirationInfo(
    reason = ExpirationReason.BlockedByAdQuality(reason),
    extras = this.extras?.toMap()
)

/**
 * A null AdInfo still yields an info object, with eCPM 0.0 and an empty extras map. The
 * sub-network extra is added only when adNetwork is non-null.
 */
internal fun AdInfo?.toAdapterImpressionInfo() = AdapterImpressionInfo(
    ecpm = this?.ecpm ?: 0.0f,
    extras = mutableMapOf<String, Any>().apply {
        val subNetwork = this@toAdapterImpressionInfo?.adNetwork
        if (subNetwork != null) put("reported_sub_network", subNetwork)
    }
)

/**
 * A null eCPM gives an empty map rather than a map holding a null value.
 */
internal fun Float?.toExtrasMap(): Map<String, Any> = this?.let { mapOf("reported_ecpm" to it) }
    ?: emptyMap()

/**
 * Fixed sizes map directly to LevelPlay constants. An adaptive size without a maxWidth uses the
 * SDK's default adaptive width.
 */
internal fun BannerSize.toLevelPlayAdSize(context: Context): LevelPlayAdSize? =
    when (this) {
        BannerSize.Phone -> LevelPlayAdSize.BANNER
        BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
        BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
        is BannerSize.Adaptive -> {
            val width = maxWidth
            if (width != null) LevelPlayAdSize.createAdaptiveAdSize(context, width)
            else LevelPlayAdSize.createAdaptiveAdSize(context)
        }

        else -> LevelPlayAdSize.BANNER
    }

internal fun validateIntegration(context: Context) {
    LevelPlay.validateIntegration(context)
}

internal fun LevelPlayNativeAd.x3mDescription() =
    "title: $title, advertiser: $advertiser, body: $body, callToAction: $callToAction, icon: $icon }"

internal val AdInfo.ecpm: Float
    get() {
        return (this.revenue * 1000).toFloat()
    }

internal fun AdInfo.isInvalid(): Boolean {
    return LevelPlayToggles.isAutoRefreshEnabled && adNetwork.isBlank()
}

/**
 * A null revenue gives an eCPM of 0. For example, a revenue of 0.0015 gives 1.5. A null adNetwork
 * leaves the extras empty.
 */
internal fun LevelPlayImpressionData.toAdapterImpressionInfo() = AdapterImpressionInfo(
    ecpm = (revenue?.toFloat() ?: 0.0f) * 1000,
    extras = adNetwork?.let { mapOf("reported_sub_network" to it) } ?: emptyMap()
)
