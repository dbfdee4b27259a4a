/*
 * Holds the values shown on the app-info screen, plus a factory for the placeholder shown before
 * real values arrive.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * unityPackageVersion is the only nullable field, and the placeholder sets it to null rather than
 * "N/D".
 */
data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityPackageVersion: String?,
    val ifa: String,
    val xIfa: String,
    val userId: String,
    val consentInformation: ConsentInformation,
    val debugSetting: String,
) {
    companion object {
        /**
         * Sets every text field to "N/D" and builds consent from two nulls; internal, so only this
         * module creates it.
         */
        internal fun noData(): AppInfoUI = AppInfoUI(
            appKey = "N/D",
            sdkVersion = "N/D",
            bundleId = "N/D",
            appVersion = "N/D",
            unityPackageVersion = null,
            ifa = "N/D",
            xIfa = "N/D",
            userId = "N/D",
            // remaining consent fields keep their defaults
            consentInformation = ConsentInformation(null, null),
            debugSetting = "N/D",
        )
    }
}
