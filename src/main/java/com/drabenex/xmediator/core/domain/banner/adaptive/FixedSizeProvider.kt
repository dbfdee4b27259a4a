package com.drabenex.xmediator.core.domain.banner.adaptive

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSizeProvider

/**
 * With adaptive banners off, every adaptive request gets the phone banner.
 */
class FixedSizeProvider : BannerSizeProvider {
    override fun sizeFor(maxWidth: Int?): Banner.Size = Banner.Size.Phone
}
