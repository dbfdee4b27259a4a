/*
 * Fans out fullscreen ad events to the registered listeners. Every add, remove and event delivery
 * is posted to the executor, which is a MainThreadExecutor by default. The plain set is therefore
 * only touched inside executor tasks, and an add or remove takes effect only once its task runs.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import java.util.concurrent.Executor

@Suppress("TooManyFunctions")
internal class FullscreenEventNotifier<T : FullscreenListener>(
    private val executor: Executor = MainThreadExecutor(),
) {
    /**
     * The set is not thread-safe on its own. It is internal so the rewarded-ad extension can
     * iterate it from within runOnMainThread.
     */
    internal val listeners = mutableSetOf<T>()

    fun addListener(listener: T) {
        runOnMainThread { listeners.add(listener) }
    }

    fun removeListener(listener: T) {
        runOnMainThread { listeners.remove(listener) }
    }

    fun onShowed(placementId: String) {
        runOnMainThread { listeners.forEach { it.onShowed(placementId) } }
    }

    fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread { listeners.forEach { it.onLoaded(placementId, loadResult) } }
    }

    fun onDismissed(placementId: String) {
        runOnMainThread { listeners.forEach { it.onDismissed(placementId) } }
    }

    fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread { listeners.forEach { it.onFailedToShow(placementId, showError) } }
    }

    fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread { listeners.forEach { it.onImpression(placementId, impressionData) } }
    }

    fun onClicked(placementId: String) {
        runOnMainThread { listeners.forEach { it.onClicked(placementId) } }
    }

    /**
     * Each call wraps the runnable in its own task, so events reach listeners in the order the
     * executor runs those tasks.
     */
    internal fun runOnMainThread(runnable: () -> Unit) {
        executor.execute { runnable() }
    }
}
