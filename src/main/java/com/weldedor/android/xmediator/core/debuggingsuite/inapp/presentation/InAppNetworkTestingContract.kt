/*
 * Contract the in-app network test screen uses: an observable network list and navigation events,
 * plus select, stop and teardown actions.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>

    fun onCleared()
    fun onNetworkSelected(position: Int)
    fun stopTest()
}
