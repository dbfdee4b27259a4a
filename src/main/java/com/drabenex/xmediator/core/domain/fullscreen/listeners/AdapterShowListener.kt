package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Show events an adapter reports back to the SDK.
 */
interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
    /**
     * Defaults to AdapterImpressionInfo() when the network has no impression details to pass.
     */
    fun onNetworkImpression(info: AdapterImpressionInfo = AdapterImpressionInfo())
}
