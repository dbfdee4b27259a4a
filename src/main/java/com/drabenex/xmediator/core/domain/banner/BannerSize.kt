/*
 * Maps the public Banner.Size choices onto internal sizes: three fixed presets and an adaptive
 * size that carries its own dimensions.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

sealed class BannerSize(
    val width: Int,
    val height: Int,
    val maxWidth: Int? = null
) {
    class Adaptive(width: Int, height: Int, maxWidth: Int?) : BannerSize(width, height, maxWidth)

    /**
     * Fixed presets leave maxWidth null.
     */
    object Phone : BannerSize(width = 320, height = 50)

    object Tablet : BannerSize(width = 728, height = 90)

    object Mrec : BannerSize(width = 300, height = 250)

    companion object {
        /**
         * Exhaustive over Banner.Size. Adaptive input is copied field by field, so width 360,
         * height 60 and maxWidth null come out unchanged.
         */
        fun from(bannerSize: Banner.Size): BannerSize = when (bannerSize) {
            Banner.Size.Phone -> Phone
            Banner.Size.Tablet -> Tablet
            Banner.Size.Mrec -> Mrec
            is Banner.Size.Adaptive -> Adaptive(bannerSize.width, bannerSize.height, bannerSize.maxWidth)
        }
    }
}
