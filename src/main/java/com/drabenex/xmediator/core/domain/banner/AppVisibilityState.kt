/*
 * Exposes the app's foreground state as a flow, built from a lifecycle owner that is the process
 * one by default.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * Whether the app is in the foreground, from the process lifecycle.
 */
class AppVisibilityState(private val owner: () -> LifecycleOwner = { ProcessLifecycleOwner.get() }) {

    // The callback flow's block runs on the main thread, and distinctUntilChanged drops repeats so
    // collectors see only changes.
    val visibility: Flow<AppVisibility> =
        callbackFlow { appVisibilityFlow(owner(), this@AppVisibilityState) }
            .flowOn(Dispatchers.Main)
            .distinctUntilChanged()
}
