// Stand-in for the SDK core's MediationAdapterBannerSizeResolver (not in the tree): a network that
// computes the height of its adaptive banners itself (null: it has no answer).
package com.drabenex.xmediator.core.domain.mediation

import android.content.Context

interface MediationAdapterBannerSizeResolver {
    fun calculateAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int?
}
