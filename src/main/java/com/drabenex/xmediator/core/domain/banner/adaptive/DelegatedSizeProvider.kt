package com.drabenex.xmediator.core.domain.banner.adaptive

import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSizeProvider

/**
 * Asks the size calculator the app set, and [provider] when none is set.
 */
class DelegatedSizeProvider(
    private val context: Context,
    private val sizeCalculator: BannerSizeProvider?,
    private val provider: BannerSizeProvider,
) : BannerSizeProvider {
    /**
     * The app's calculator wins; provider is asked only when none was set.
     */
    override fun sizeFor(maxWidth: Int?): Banner.Size =
        sizeCalculator?.sizeFor(maxWidth) ?: provider.sizeFor(maxWidth)
}
