/*
 * Suspending entry point that passes the surface, configuration, ad space and
 * retroactive-waterfall flag unchanged to performShow.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

internal suspend fun Native.showBlock(
    renderSurface: ViewGroup,
    configuration: NativeRenderConfiguration,
    adSpace: String,
    runRetroactiveWaterfall: Boolean
) {
    performShow(renderSurface, configuration, adSpace, runRetroactiveWaterfall)
}
