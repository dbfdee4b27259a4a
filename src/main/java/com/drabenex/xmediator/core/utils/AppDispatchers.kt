package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The app's main thread, plus the shared pools for blocking I/O and for CPU work.
 */
class AppDispatchers : CoroutineDispatchers {
    /**
     * These are getters, so each read returns the shared kotlinx dispatcher and nothing is
     * captured at construction.
     */
    override val main: CoroutineDispatcher get() = Dispatchers.Main
    val io: CoroutineDispatcher get() = Dispatchers.IO
    val default: CoroutineDispatcher get() = Dispatchers.Default

    // The names some of the debugging suite's screens ask by.
    val mainDispatcher: CoroutineDispatcher get() = main
    /**
     * scopeContext gives the I/O pool and provideUrlResolver the main thread, each resolved once,
     * on the first read of value.
     */
    val scopeContext: Lazy<CoroutineDispatcher> = lazy { io }
    val provideUrlResolver: Lazy<CoroutineDispatcher> = lazy { main }
}
