// Stand-in for the SDK's AdvertisingIdRetriever (core.utils, not in the tree): the device's
// advertising id from Google Play services, or an empty string where it can't be read.
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdRetriever {
    fun getAdvertisingId(context: Context): String =
        runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).id }.getOrNull().orEmpty()
}
