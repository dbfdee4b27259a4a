// Stand-in for the ad service's ad-cache kinds (not in the tree): which format (and banner size) a
// provider loads ads for.
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

sealed class AdCacheType {

    sealed class BannerSize {
        object Phone : BannerSize()
        object Tablet : BannerSize()
        object Mrec : BannerSize()
        data class Adaptive(val maxWidth: Int?) : BannerSize()
    }

    data class Banner(val size: BannerSize) : AdCacheType()

    data class Fullscreen(val adType: AdType) : AdCacheType()

    object Native : AdCacheType()
}
