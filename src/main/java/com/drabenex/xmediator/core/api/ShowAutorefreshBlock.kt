/*
 * Runs showAutorefreshBody on the Native's UI coroutine context, since that body clears the render
 * surface and shows the ad into it.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.domain.native_.NativeRenderRequest
import kotlinx.coroutines.withContext

internal suspend fun Native.showAutorefreshBlock(
    ad: NativeAd,
    renderRequest: NativeRenderRequest,
    listener: Native.AutorefreshListener
) = withContext(coroutineContexts.ui) {
    showAutorefreshBody(ad, renderRequest, listener)
}
