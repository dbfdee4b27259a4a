package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

/**
 * The Google Mobile Ads settings that are global to the app: the app id the adapters were given,
 * and the request configuration (child-directed treatment, test devices, content rating, mute).
 */
object GoogleAdsSettings {
    @Volatile
    var appId: String? = null
        private set

    fun setAppId(appId: String?) {
        // A null or blank id never replaces one already stored.
        if (!appId.isNullOrBlank()) this.appId = appId
    }

    /** Only a known value changes the child-directed treatment. */
    fun configure(isChildDirected: Boolean?) {
        isChildDirected ?: return
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(isChildDirected.toTag())
                .build()
        )
    }

    fun apply(config: RequestConfig, context: Context) {
        // Starts from the current configuration, so fields this config leaves null or empty keep
        // their earlier values.
        val builder = MobileAds.getRequestConfiguration().toBuilder()
        config.isChildDirected?.let { builder.setTagForChildDirectedTreatment(it.toTag()) }
        config.maxAdContentRating?.let { builder.setMaxAdContentRating(it) }
        // An empty list leaves the earlier test devices in place rather than clearing them.
        if (config.testDeviceIds.isNotEmpty()) builder.setTestDeviceIds(config.testDeviceIds)
        MobileAds.setRequestConfiguration(builder.build())
        // Mute is always applied, unlike the other fields.
        MobileAds.setAppMuted(config.muteAudio)
    }

    private fun Boolean.toTag(): Int =
        if (this) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
        else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
}
