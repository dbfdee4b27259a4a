/*
 * Adds test device IDs to the Mobile Ads request configuration and then opens the Ad Inspector,
 * running the caller's callback when it closes.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.MobileAds

internal fun openAdInspector(context: Context, adInspectorClosedCallback: Runnable) {
    // The list holds a fixed ID plus this device's ID, and it replaces any test IDs set earlier.
    val deviceIdList = listOf(
        "B3EEABB8EE11C2BE770B684D95219ECB",
        DeviceInformation(context).getDeviceId()
    )
    val configuration = MobileAds.getRequestConfiguration().toBuilder()
        .setTestDeviceIds(deviceIdList)
        .build()
    MobileAds.setRequestConfiguration(configuration)

    MobileAds.openAdInspector(context) { error ->
        // Error will be non-null if ad inspector closed due to an error.
        if (error != null) {
            Log.e("AdInspector", "Failed to open ad inspector: ${error.message}")
        }
        // The callback runs whether the inspector closed normally or with an error.
        adInspectorClosedCallback.run()
    }
}
