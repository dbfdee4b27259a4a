// Stand-in for the ad service's ad-expiration service (not rebuilt): expires a tracked ad after
// the configured time and tells its listener.
package com.drabenex.xmediator.core.domain.tracking.expiration

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import java.util.concurrent.ConcurrentHashMap

class ExpirationService(private val expirationMillis: () -> Long) {

    private val handler = Handler(Looper.getMainLooper())
    private val tracked = ConcurrentHashMap<Any, Runnable>()

    fun startTracking(adapter: Any, loadResult: InternalLoadResult, onExpired: (AdapterExpirationInfo) -> Unit) {
        stopTracking(adapter)
        val task = Runnable {
            tracked.remove(adapter)
            onExpired(AdapterExpirationInfo(ExpirationReason.Time, mapOf("placement_id" to loadResult.placementId)))
        }
        tracked[adapter] = task
        handler.postDelayed(task, expirationMillis())
    }

    fun stopTracking(adapter: Any) {
        tracked.remove(adapter)?.let { handler.removeCallbacks(it) }
    }
}
