/*
 * Receives every successful LevelPlay impression once register has added the listener, and routes
 * each one by its adFormat string. Banner impressions go to LevelPlayBannerHandler. Interstitial
 * and rewarded impressions are only logged here. Any other format produces a warning.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerHandler
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

internal object LevelPlayImpressionDataHandler {
    private val handlersByAdFormat: Map<String, (LevelPlayImpressionData) -> Unit> = mapOf(
        "banner" to { notifyBannerImpression(it) }
    )

    private fun notifyBannerImpression(impressionData: LevelPlayImpressionData) {
        LevelPlayBannerHandler.dispatchImpression(impressionData)
    }

    private fun dispatchImpression(impressionData: LevelPlayImpressionData) {
        // Interstitial and rewarded formats are matched before the map lookup, so they never reach
        // the unknown-format warning.
        when (impressionData.adFormat) {
            // Interstitial & Rewarded
            "interstitial", "rewarded_video" -> {
                XMediatorLogger.debug(levelPlayLogCategory) {
                    "LevelPlayImpressionDataHandler - Impression will be handled by ad type"
                }
            }

            else -> {
                // Formats missing from handlersByAdFormat fall through the elvis operator to the
                // warning.
                handlersByAdFormat[impressionData.adFormat]
                    ?.invoke(impressionData)
                    ?: XMediatorLogger.warning(Category.levelPlayCategory) {
                        "Unknown ad type: ${impressionData.adFormat}"
                    }
            }
        }
    }

    /**
     * Impressions are not dispatched until this has been called.
     */
    fun register() = LevelPlay.addImpressionDataListener(object : LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            dispatchImpression(impressionData)
        }
    })
}
