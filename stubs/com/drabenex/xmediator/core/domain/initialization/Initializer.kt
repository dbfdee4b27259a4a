// Stand-in for the ad service's initializer (not rebuilt, no network): takes the app key and
// settings, starts the SDK's logger, starts every network of the configuration's mapping, marks
// the SDK initialized and completes the caller's callbacks on the main thread.
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.entities.resolveModes
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class Initializer(private val scope: CoroutineScope) {

    private val started = AtomicBoolean(false)

    @Volatile
    var initialized: Boolean = false
        private set

    @Volatile
    var settings: InitSettings = InitSettings()
        private set

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        val main = Handler(Looper.getMainLooper())
        if (appKey.isBlank()) {
            main.post { initCallback(InitResult.Error(ERROR_INVALID_APP_KEY, "Invalid app key")) }
            return
        }
        if (!started.compareAndSet(false, true)) {
            main.post {
                if (initialized) initCallback(InitResult.Success)
                else initCallback(InitResult.Error(ERROR_IN_PROGRESS, "Initialization already in progress"))
            }
            return
        }
        settings = initSettings
        DependencyContainer.start(activity, appKey)
        scope.launch {
            val modes = resolveModes(initSettings)
            // The server's logging configuration is not in the tree: log locally (Logcat), at
            // DEBUG in verbose mode and INFO otherwise.
            val local = LocalLoggerConfiguration(
                pattern = "%{message}",
                categoryLoggerConfiguration = CategoryLoggerConfiguration(
                    mapOf(CategoryLoggerConfiguration.anyCategory to if (modes.verbose) Level.DEBUG else Level.INFO)
                ),
                maxMessageLength = null,
            )
            XMediatorLogger.startWith(modes.test, modes.verbose, LoggersConfiguration(remote = null, local = local))
            launch { AppLifecycleLogger().subscribeToLifecycleEvents() }
            val configuration = DependencyContainer.configuration
            val activityReference = WeakReference(activity)
            configuration.networkMapping?.networks?.keys?.forEach { name ->
                DependencyContainer.networkRegistry.value.network(name, configuration, activityReference)
            }
            initialized = true
            val networks = DependencyContainer.networkRegistry.value.initializedNetworks
            main.post {
                initCallback(InitResult.Success)
                mediationCallback(MediationResult(networks))
            }
        }
    }

    private companion object {
        const val ERROR_INVALID_APP_KEY = 1
        const val ERROR_IN_PROGRESS = 2
    }
}
