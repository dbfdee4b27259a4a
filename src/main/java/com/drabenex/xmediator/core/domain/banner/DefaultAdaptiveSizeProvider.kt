/*
 * Computes an adaptive banner size in dp from the display metrics, capping any requested width at
 * the screen width.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import kotlin.math.roundToInt

/**
 * Anchored adaptive size: the full width, and 15% of the screen height kept between 50 and 90 dp.
 */
class DefaultAdaptiveSizeProvider(private val context: Context) : BannerSizeProvider {
    override fun sizeFor(maxWidth: Int?): Banner.Size {
        val metrics = context.resources.displayMetrics
        val screenWidth = (metrics.widthPixels / metrics.density).roundToInt()
        val screenHeight = (metrics.heightPixels / metrics.density).roundToInt()
        val width = maxWidth?.coerceAtMost(screenWidth) ?: screenWidth
        // Example: a 640 dp tall screen gives 96, clamped to 90, and a 300 dp tall screen gives
        // 45, raised to 50.
        val height = (screenHeight * 0.15f).roundToInt().coerceIn(50, 90)
        return Banner.Size.Adaptive(width, height, maxWidth)
    }
}
