/*
 * Reads one string value from the app's manifest meta-data, returning null instead of throwing
 * whenever the lookup fails.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.content.pm.PackageManager
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService

internal class PackageManagerServiceDefault : PackageManagerService {

    override fun getAppInfoMetaDataFrom(context: Context, key: String): String? = try {
        val applicationInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        // metaData is null when the manifest declares no meta-data, and getString gives null for a
        // missing key, so both cases return null without an error.
        applicationInfo.metaData?.getString(key)
    } catch (e: PackageManager.NameNotFoundException) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, NameNotFound: ${e.message}" }
        null
    } catch (e: NullPointerException) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, NullPointer: ${e.message}" }
        null
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.debuggingSuite) { "Failed to load meta-data, Throwable: ${e.message}" }
        null
    }
}
