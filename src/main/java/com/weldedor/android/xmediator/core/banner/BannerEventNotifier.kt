/*
 * Fans banner events out to a set of registered listeners. Adding, removing and dispatching are
 * all launched as coroutines on mainContext, so the set is changed and read only within that
 * context. Every public call returns before its action has run.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds.Listener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Forwards banner events to every registered listener, dispatching on [mainContext].
 */
internal class BannerEventNotifier(
    private val mainContext: CoroutineContext = Dispatchers.Main,
) : Listener {

    /**
     * Being a set, adding the same listener twice registers it only once, and removing it once
     * unregisters it.
     */
    internal val listeners = mutableSetOf<Listener>()

    /**
     * Registration is deferred, so an event already queued may run before this listener is added.
     */
    fun addListener(listener: Listener) {
        runOnMainThread { addListenerOnMain(listener) }
    }

    fun removeListener(listener: Listener) {
        runOnMainThread { removeListenerOnMain(listener) }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread { dispatchLoaded(placementId, loadResult) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread { dispatchImpression(placementId, impressionData) }
    }

    override fun onClicked(placementId: String) {
        runOnMainThread { dispatchClicked(placementId) }
    }

    private fun addListenerOnMain(listener: Listener) {
        listeners.add(listener)
    }

    private fun removeListenerOnMain(listener: Listener) {
        listeners.remove(listener)
    }

    private fun dispatchLoaded(placementId: String, loadResult: LoadResult) {
        listeners.forEach { it.onLoaded(placementId, loadResult) }
    }

    private fun dispatchImpression(placementId: String, impressionData: ImpressionData) {
        listeners.forEach { it.onImpression(placementId, impressionData) }
    }

    private fun dispatchClicked(placementId: String) {
        listeners.forEach { it.onClicked(placementId) }
    }

    /**
     * Each call builds a new scope and keeps no Job, so a queued action cannot be cancelled and
     * any exception it throws is not returned to the caller.
     */
    private fun runOnMainThread(action: () -> Unit) {
        CoroutineScope(mainContext).launch { action() }
    }
}
