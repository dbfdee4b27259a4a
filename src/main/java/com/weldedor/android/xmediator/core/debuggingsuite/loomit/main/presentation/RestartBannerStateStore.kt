/*
 * Process-wide holder of the restart banner state, read through a read-only StateFlow; it starts
 * at NONE, and clear returns it there.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object RestartBannerStateStore {
    private val mutableState = MutableStateFlow(RestartBannerState.NONE)
    val state: StateFlow<RestartBannerState> = mutableState

    /**
     * StateFlow ignores a value equal to the current one, so setting the same state again notifies
     * no collectors.
     */
    fun setState(value: RestartBannerState) {
        mutableState.value = value
    }

    fun clear() {
        mutableState.value = RestartBannerState.NONE
    }
}
