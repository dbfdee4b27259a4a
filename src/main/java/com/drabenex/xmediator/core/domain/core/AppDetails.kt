/*
 * Reads the host app's package name, label, version name and version code once, at construction,
 * and keeps the key the SDK was started with. Version data comes from the package manager; if the
 * package can't be found, the version is an empty string and build is 0. getSdkVersion reads the
 * SDK's own version by reflection on every call.
 */
package com.drabenex.xmediator.core.domain.core

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build

/**
 * The host app as the SDK reports it: package, label, version and the key it was started with.
 */
class AppDetails(application: Application, val initializeKey: String) {

    /** The debugging suite's app info names the initialize key so. */
    val appKey: String get() = initializeKey

    val bundleId: String = application.packageName

    val name: String = application.applicationInfo.loadLabel(application.packageManager).toString()

    val appVersion: String

    val build: Long

    init {
        val info = try {
            application.packageManager.getPackageInfo(bundleId, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        appVersion = info?.versionName ?: ""
        build = when {
            info == null -> 0L
            // From Android P the 64-bit long version code is read; older systems have only the int
            // versionCode, which is widened to long.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> info.longVersionCode
            else -> @Suppress("DEPRECATION") info.versionCode.toLong()
        }
    }

    val version: String
        get() = appVersion

    /**
     * The SDK's version, read from its BuildConfig as the network adapters' versions are.
     */
    fun getSdkVersion(): String = try {
        // Any failure in the lookup, including the cast, yields an empty string instead of an
        // exception.
        Class.forName("com.drabenex.xmediator.core.BuildConfig").getField("VERSION_NAME")[null] as String
    } catch (e: Exception) {
        ""
    }
}
