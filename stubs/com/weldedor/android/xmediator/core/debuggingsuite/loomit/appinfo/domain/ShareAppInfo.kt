// Stand-in for the debugging suite's ShareAppInfo (debuggingsuite/loomit/appinfo/domain, not in the
// tree): what the App Info screen shares, taken from the screen's state (sent as JSON through
// toJsonString).
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI

class ShareAppInfo private constructor(
    @SerializedName("appKey") val appKey: String,
    @SerializedName("sdkVersion") val sdkVersion: String,
    @SerializedName("bundleId") val bundleId: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("unityPackageVersion") val unityPackageVersion: String?,
    @SerializedName("ifa") val ifa: String,
    @SerializedName("xifa") val xIfa: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("debugSetting") val debugSetting: String,
) {
    companion object {
        fun from(appInfo: AppInfoUI) = ShareAppInfo(
            appKey = appInfo.appKey,
            sdkVersion = appInfo.sdkVersion,
            bundleId = appInfo.bundleId,
            appVersion = appInfo.appVersion,
            unityPackageVersion = appInfo.unityPackageVersion,
            ifa = appInfo.ifa,
            xIfa = appInfo.xIfa,
            userId = appInfo.userId,
            debugSetting = appInfo.debugSetting,
        )
    }
}
