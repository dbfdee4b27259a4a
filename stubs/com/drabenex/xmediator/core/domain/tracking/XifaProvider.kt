// Stand-in for the SDK's advertising-id (xifa) provider: the device id the SDK derives from
// ANDROID_ID (utils/DeviceInformation), no Play services call.
package com.drabenex.xmediator.core.domain.tracking

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation

class XifaProvider(private val context: Context) {
    private val deviceId by lazy { DeviceInformation(context).getDeviceId() }

    // A developer may replace the xifa from the debugging suite's developer settings.
    @Volatile
    private var regenerated: String? = null

    fun getXifa(): String = regenerated ?: deviceId

    /** The debugging suite's app info reads it by this name. */
    fun getXIfa(): String = getXifa()

    fun retrieve(): String = getXifa()

    fun regenerate() {
        regenerated = java.util.UUID.randomUUID().toString()
    }
}
