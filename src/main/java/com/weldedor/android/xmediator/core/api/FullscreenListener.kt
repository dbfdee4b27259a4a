package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Shared callbacks for fullscreen formats; dismiss, show failure and show success must be
 * implemented, the rest have defaults.
 */
interface FullscreenListener {
    /**
     * Called when the ad is clicked.
     *
     * @param placementId
     */
    fun onClicked(placementId: String) {
        FullscreenListenerDefaults.clicked(this, placementId)
    }

    /**
     * Called when the ad is dismissed.
     *
     * @param placementId
     */
    fun onDismissed(placementId: String)

    /**
     * This callback is triggered after calling the show method when the ad can't be shown.
     *
     * @param placementId
     */
    fun onFailedToShow(placementId: String, showError: ShowError)

    /**
     * Called on an ad impression.
     *
     * @param impressionData information about the impression
     */
    fun onImpression(placementId: String, impressionData: ImpressionData) {
        FullscreenListenerDefaults.impression(this, placementId, impressionData)
    }

    /**
     * Called when a load is successful, containing information about the loaded ad.
     *
     * @param placementId the loaded ad's placementId.
     * @param loadResult the resulting ad data.
     */
    fun onLoaded(placementId: String, loadResult: LoadResult) {
        FullscreenListenerDefaults.loaded(this, placementId, loadResult)
    }

    /**
     * Called when the ad is successfully shown.
     *
     * @param placementId
     */
    fun onShowed(placementId: String)
}
