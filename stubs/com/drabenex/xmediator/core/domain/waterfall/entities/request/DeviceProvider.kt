// Stand-in for the SDK's device-information provider used in ad requests and logs: reads the
// device's values from the Android framework.
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import java.util.Locale

class DeviceProvider(private val context: Context) {

    class DeviceInfo(
        val deviceType: String,
        val systemVersion: String,
        val model: String,
        val osVersion: String,
        val appVersion: String,
        val userAgent: String?,
        val country: String?,
        val language: String,
        val screenSize: String,
        val carrier: String?,
        val connectionType: String,
    )

    fun getDeviceInfo(): DeviceInfo {
        val metrics = context.resources.displayMetrics
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val isTablet = (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        return DeviceInfo(
            deviceType = if (isTablet) "tablet" else "phone",
            systemVersion = Build.VERSION.RELEASE ?: "",
            model = Build.MODEL ?: "",
            osVersion = Build.VERSION.RELEASE ?: "",
            appVersion = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            },
            userAgent = try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                System.getProperty("http.agent")
            },
            country = telephony?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country,
            language = Locale.getDefault().language,
            screenSize = "${metrics.widthPixels}x${metrics.heightPixels}",
            carrier = telephony?.networkOperatorName,
            connectionType = connectionType(),
        )
    }

    private fun connectionType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "unknown"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "unknown"
        }
    }
}
