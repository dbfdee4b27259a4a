/*
 * Logs when the whole app moves to the background or returns to the foreground, by adding an
 * observer to the process lifecycle. Nothing is logged until subscribeToLifecycleEvents has run in
 * a coroutine.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLifecycleLogger {
    private val category: Category = Category("APP-LIFECYCLE")

    suspend fun subscribeToLifecycleEvents() {
        // Lifecycle observers must be added on the main thread, so the call switches there and
        // suspends the caller until it is done.
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            XMediatorLogger.info(category) { backgroundMessage }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            XMediatorLogger.info(category) { foregroundMessage }
        }

        private val backgroundMessage: String
            get() {
                return "App sent to background"
            }

        private val foregroundMessage: String
            get() {
                return "App is now in foreground"
            }
    }
}
