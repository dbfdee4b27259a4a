package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import kotlin.math.roundToInt

/**
 * Adaptive size that keeps the standard banner's aspect ratio (320x50), between 50 and 90 dp high.
 */
class AdmobV2SizeProvider(private val context: Context) : BannerSizeProvider {
    override fun sizeFor(maxWidth: Int?): Banner.Size {
        val metrics = context.resources.displayMetrics
        val screenWidth = (metrics.widthPixels / metrics.density).roundToInt()
        // A maxWidth wider than the screen is cut to the screen width.
        val width = maxWidth?.coerceAtMost(screenWidth) ?: screenWidth
        // E.g. width 360 gives 56; 300 gives 47, raised to 50; 800 gives 125, capped at 90.
        val height = (width * 50f / 320f).roundToInt().coerceIn(50, 90)
        return Banner.Size.Adaptive(width, height, maxWidth)
    }
}
