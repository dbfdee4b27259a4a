package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Picks the banner size for a maximum width in dp (the screen width when null).
 */
fun interface BannerSizeProvider {
    fun sizeFor(maxWidth: Int?): Banner.Size
}
