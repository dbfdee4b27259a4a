package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.mbridge.msdk.out.BannerSize as MBannerSize

/**
 * Converts the mediation banner size into the Mintegral SDK's BannerSize.
 */
fun BannerSize.toMBannerSize(): MBannerSize {
    return mapBannerSize(this)
}

// Mrec maps to the 300x250 type, every other size to the smart type
private fun mapBannerSize(size: BannerSize): MBannerSize {
    return when (size) {
        // The trailing zeros are the width and height. Both are left at 0 and the first argument
        // selects the size type.
        com.drabenex.xmediator.core.domain.banner.BannerSize.Mrec -> MBannerSize(2, 0, 0)
        com.drabenex.xmediator.core.domain.banner.BannerSize.Phone,
        com.drabenex.xmediator.core.domain.banner.BannerSize.Tablet -> MBannerSize(3, 0, 0)
        else -> MBannerSize(3, 0, 0)
    }
}
