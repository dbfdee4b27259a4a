// Stand-in for the debugging suite's shared services that are not in the tree (debuggingsuite/
// shared/domain): the app's manifest meta-data reader, the status of the networks the SDK was
// started with, and the gesture detector OneShakeDetector is.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

interface PackageManagerService {
    fun getAppInfoMetaDataFrom(context: Context, key: String): String?
}

/** The adapter status of each network the SDK was started with. */
class NetworkStatusService(
    private val x3mNetworkRepository: X3MNetworkRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
) {
    suspend fun getNetworksStatus(): List<NetworkStatus> =
        networkStatusMapperService.toNetworksStatus(x3mNetworkRepository.partners)
}

/** Watches for the gesture that opens the debugging suite, from the activity the app is on. */
interface GestureDetector {
    fun start(activityWeakReference: java.lang.ref.WeakReference<android.app.Activity>)
}
