/*
 * Builds the wrapper of one app-open placement around a new AppOpen, whose listener tags events
 * for the facade and feeds the reload cycle.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.AppOpen
import com.weldedor.android.xmediator.core.api.AppOpenAds

internal class AppOpenFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>,
) : FullscreenWrapperFactory<AppOpen> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<AppOpen> {
        val appOpen = AppOpen.create(placementId)
        appOpen.listener = object : TaggingFullscreenListener(placementId, eventNotifier, listener), AppOpen.Listener {}
        // appOpen::show resolves to both show overloads by the expected type; no expiry is wired
        // here.
        return AdFullscreenWrapper(appOpen::isReady, { appOpen.load() }, appOpen::show, appOpen::show, appOpen::destroy)
    }
}
