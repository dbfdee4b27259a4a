/*
 * Builds the wrapper of one interstitial placement around a new Interstitial: its listener tags
 * events for the facade and feeds the reload cycle, and every wrapper call goes to that ad.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.weldedor.android.xmediator.core.api.InterstitialAds

internal class InterstitialFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Interstitial> {
        val interstitial = Interstitial.create(placementId)
        interstitial.listener = object : TaggingFullscreenListener(placementId, eventNotifier, listener), Interstitial.Listener {}
        // Expiry reaches only the auto-loading listener, not the facade's notifier.
        interstitial.expirationListener = ExpirationListener { listener.onExpired() }
        return AdFullscreenWrapper(interstitial::isReady, { interstitial.load() }, interstitial::show, interstitial::show, interstitial::destroy)
    }
}
