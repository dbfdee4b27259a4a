/*
 * Resolves one AdapterStatus for an AdapterInformation by trying its classnames in two passes.
 * First it checks the map from AdapterVersionsProvider, then it uses reflection on BuildConfig
 * classes. If neither pass finds a version, it returns MissingAdapter. Work runs on the IO
 * dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import kotlinx.coroutines.withContext

internal class ReflectionAdapterStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: AppDispatchers
) : AdapterStatusMapperService {
    /**
     * Here the class name itself is treated as the package, so "com.foo" looks up
     * "com.foo.BuildConfig". VERSION_NAME is tried first and ADAPTER_VERSION second. Null means
     * both failed.
     */
    private fun tryCheckStatusByClassname(information: AdapterInformation, className: String): AdapterStatus.Successful? {
        return runCatching {
            val classVersion =
                Class.forName("$className.BuildConfig").getField("VERSION_NAME")[null] as String

            // The second value is the text before the first dot, "21.0.4" giving "21". A version
            // without a dot is used whole.
            AdapterStatus.Successful(
                information.id,
                classVersion.substringBefore("."),
                classVersion
            )
        }.getOrElse {
            runCatching {
                val classVersion =
                    Class.forName("$className.BuildConfig").getField("ADAPTER_VERSION")[null] as String

                AdapterStatus.Successful(
                    information.id,
                    classVersion.substringBefore("."),
                    classVersion
                )
            }.getOrNull()
        }
    }

    override suspend fun mapStatus(information: AdapterInformation): AdapterStatus =
        withContext(coroutineDispatchers.io) {
            val adapterVersions = adapterVersionsProvider.adapterVersions()
            // The whole map pass finishes before any reflection. A provider entry for a later
            // classname therefore wins over a BuildConfig found for an earlier one.
            information.classnames.forEach { className ->
                val version: String? = adapterVersions[className]

                if (version != null) {
                    return@withContext AdapterStatus.Successful(
                        information.id,
                        version.substringBefore("."),
                        version
                    )
                }
            }
            // In each pass, the first classname that resolves ends the search.
            information.classnames.forEach { className ->
                val status = tryCheckStatusByClassname(information, className)
                if (status != null) {
                    return@withContext status
                }
            }

            AdapterStatus.MissingAdapter(information.id)
        }
}
