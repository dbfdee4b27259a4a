/*
 * Callback contract for showing an ad: shown, dismissed and failed-to-show must be implemented,
 * while click and impression default to no-ops.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * xMediator show listener
 */
interface ShowListener {
    fun onShowed()

    fun onClicked() = Unit

    fun onDismissed()

    fun onImpression(impressionData: ImpressionData) = Unit

    fun onFailedToShow(showError: ShowError)
}
