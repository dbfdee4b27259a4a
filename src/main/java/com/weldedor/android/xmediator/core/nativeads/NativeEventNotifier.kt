/*
 * Fans native ad events out to a set of registered listeners, and itself implements
 * NativeAds.Listener so wrappers can report to it directly. Every public call, including adding
 * and removing listeners, is launched on a coroutine scope built from mainContext. The listener
 * set is therefore only read and changed from that context. On a single-threaded context such as
 * the default main dispatcher, calls run in the order they were made.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.NativeAds
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NativeEventNotifier(mainContext: CoroutineContext = Dispatchers.Main): NativeAds.Listener {

    private val scope = CoroutineScope(mainContext)
    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    private val listeners = mutableSetOf<NativeAds.Listener>()

    /**
     * Registration is queued like any event, so on the main dispatcher a listener added after an
     * event was queued does not receive that event.
     */
    fun addListener(listener: NativeAds.Listener) = runOnMainThread { addListenerInternal(listener) }
    override fun onClicked(placementId: String) = runOnMainThread { notifyClicked(placementId) }
    override fun onFailedToShow(placementId: String, showError: ShowError) = runOnMainThread { notifyFailedToShow(placementId, showError) }
    override fun onImpression(placementId: String, impressionData: ImpressionData) = runOnMainThread { notifyImpression(placementId, impressionData) }
    override fun onLoaded(placementId: String, loadResult: LoadResult) = runOnMainThread { notifyLoaded(placementId, loadResult) }
    override fun onShowed(placementId: String) = runOnMainThread { notifyShowed(placementId) }
    /**
     * Removal is also queued, so events queued before this call still reach the listener.
     */
    fun removeListener(listener: NativeAds.Listener) = runOnMainThread { removeListenerInternal(listener) }

    private fun addListenerInternal(listener: NativeAds.Listener) {
        listeners.add(listener)
    }

    private fun removeListenerInternal(listener: NativeAds.Listener) {
        listeners.remove(listener)
    }

    private fun notifyLoaded(placementId: String, loadResult: LoadResult) {
        listeners.forEach {
            it.onLoaded(placementId, loadResult)
        }
    }

    private fun notifyShowed(placementId: String) {
        listeners.forEach {
            it.onShowed(placementId)
        }
    }

    private fun notifyImpression(placementId: String, impressionData: ImpressionData) {
        listeners.forEach {
            it.onImpression(placementId, impressionData)
        }
    }

    private fun notifyClicked(placementId: String) {
        listeners.forEach {
            it.onClicked(placementId)
        }
    }

    private fun notifyFailedToShow(placementId: String, showError: ShowError) {
        listeners.forEach {
            it.onFailedToShow(placementId, showError)
        }
    }

    /**
     * launch returns at once and f runs later on the scope's context, so callers on any thread
     * never block on listener code.
     */
    private fun runOnMainThread(f: () -> Unit) {
        scope.launch {
            f()
        }
    }
}
