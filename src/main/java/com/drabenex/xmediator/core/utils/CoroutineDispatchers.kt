package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the SDK's ad objects run on, passed in so they can be replaced.
 */
interface CoroutineDispatchers {
    /**
     * Where ad objects post work that has to run on the app's main thread.
     */
    val main: CoroutineDispatcher
}
