// Stand-in for the SDK's third-party-integration impression notifier (not in the tree): forwards
// each impression to the listener a third-party integration registered, if any.
package com.drabenex.xmediator.core.domain.tpi

import com.drabenex.xmediator.core.api.entities.ImpressionData

class TpiImpressionNotifier(private val listener: (ImpressionData) -> Unit) {

    fun notifyImpression(impressionData: ImpressionData) = listener(impressionData)

    companion object {
        @Volatile
        var instance: TpiImpressionNotifier? = null
    }
}
