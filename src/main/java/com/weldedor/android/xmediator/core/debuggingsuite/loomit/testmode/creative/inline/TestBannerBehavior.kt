/*
 * Simulates an ad load for test mode. load either reports the configured error at once, or reports
 * success after the configured delay on a main-thread scope. destroy cancels that scope and drops
 * both callbacks, so a pending delayed success is never delivered after it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TestBannerBehavior(
    loadParams: TestLoadParams,
    onLoaded: () -> Unit,
    onFailedToLoad: (AdapterLoadError) -> Unit,
) {
    private val loadTime: Long = loadParams.loadTime
    private val loadErrorCode: Int? = loadParams.loadErrorCode
    private val loadErrorName: String? = loadParams.loadErrorName

    internal var onLoaded: (() -> Unit)? = onLoaded
    internal var onFailedToLoad: ((AdapterLoadError) -> Unit)? = onFailedToLoad

    /**
     * With the Main dispatcher, the delayed onLoaded runs on the main thread; only destroy cancels
     * this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private suspend fun loadFake() {
        delay(loadTime)
        onLoaded?.invoke()
    }

    fun destroy() {
        scope.cancel()
        onLoaded = null
        onFailedToLoad = null
    }

    fun load() {
        // A null code with a blank name, such as "  ", still counts as success and takes the
        // delayed path.
        if (loadErrorCode != null || loadErrorName?.isNotBlank() == true) {
            onFailedToLoad?.invoke(
                AdapterLoadError.RequestFailed(loadErrorCode, loadErrorName)
            )
            return
        }

        scope.launch {
            loadFake()
        }
    }
}
