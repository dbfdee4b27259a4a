/*
 * Declares the ad-quality UI state as a flow, plus a cleanup hook.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import kotlinx.coroutines.flow.Flow

interface AdQualityContract {
    val adQualityUI: Flow<AdQualityUI>

    fun onCleared()
}
