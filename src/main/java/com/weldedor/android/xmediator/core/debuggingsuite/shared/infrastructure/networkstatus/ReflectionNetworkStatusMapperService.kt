/*
 * Maps every partner to one NetworkStatus, keeping order and count. Adapter versions are fetched
 * once per call on the IO dispatcher. A partner whose className has a known version becomes
 * Successful directly. Any other partner falls back to a reflective BuildConfig lookup and becomes
 * MissingAdapter if that fails.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: AppDispatchers
) : NetworkStatusMapperService {

    private fun toNetworkStatus(partners: List<Partner>, adapterVersions: Map<String, String>): List<NetworkStatus> =
        partners.map { partner ->
            val className = partner.className
            // A map entry takes precedence, so reflection runs only for partners without one.
            val version: String? = adapterVersions[className]
            if (version == null) {
                // The class name without its last segment is used as the package: "com.foo.Adapter"
                // looks up "com.foo.BuildConfig".
                runCatching {
                    val classVersion =
                        Class.forName("${className.substringBeforeLast(".")}.BuildConfig")
                            .getField("VERSION_NAME")[null] as String
                    // The second value is the major part before the first dot, "9.1.0" giving "9".
                    // Any failure in the block, including a non-String value, is turned into
                    // MissingAdapter.
                    NetworkStatus.Successful(partner.id, partner.name, classVersion.substringBefore("."), classVersion)
                }.getOrElse {
                    NetworkStatus.MissingAdapter(partner.id, partner.name)
                }
            } else {
                NetworkStatus.Successful(
                    partner.id,
                    partner.name,
                    version.substringBefore("."),
                    version
                )
            }
        }

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.io) {
        // The map is fetched once and shared across all partners in this call, not cached between
        // calls.
        val adapterVersions = adapterVersionsProvider.adapterVersions()

        return@withContext toNetworkStatus(partners, adapterVersions)
    }
}
