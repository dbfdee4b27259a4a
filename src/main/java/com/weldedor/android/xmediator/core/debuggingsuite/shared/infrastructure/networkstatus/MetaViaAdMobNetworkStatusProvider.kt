/*
 * Supplies at most one extra status, for MetaViaAdMob, and ignores which partners are passed in.
 * The debug toggle is injected as a lambda and read on every call. When it is off, the result is
 * empty. Otherwise reflection probes for the adapter class, and its presence alone decides between
 * Successful and MissingAdapter. The SDK and adapter versions are then read from static
 * BuildConfig fields, and each falls back to "Unknown" with a warning log.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

/**
 * Provides NetworkStatus for MetaViaAdMob adapter.
 * Only creates status for MetaViaAdMob when the MetaViaAdMob debug flag is enabled.
 */
internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: AppDispatchers,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = { XMediatorToggles.isMetaViaAdMobDebugEnabled },
) : NetworkStatusProvider {

    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.io) {
            // The toggle is checked before any reflection, so a disabled flag costs no class
            // lookups.
            if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()
            listOf(createNetworkStatus())
        }

    companion object {
        private fun createNetworkStatus(): NetworkStatus {
            // ClassNotFoundException is caught before the general Exception so that an absent
            // adapter logs at debug level. Any other failure logs a warning and adds a reason to
            // MissingAdapter.
            return try {
                Class.forName("com.google.ads.mediation.facebook.FacebookMediationAdapter")
                // The version helpers catch their own exceptions, so a found adapter with
                // unreadable versions still yields Successful carrying "Unknown" values.
                NetworkStatus.Successful(
                    "MetaViaAdMob",
                    "MetaViaAdMob",
                    getSdkVersion(),
                    getAdapterVersion()
                )
            } catch (exception: ClassNotFoundException) {
                XMediatorLogger.debug(Category.debuggingSuite) { adapterNotFoundMessage(exception) }
                NetworkStatus.MissingAdapter("MetaViaAdMob", "MetaViaAdMob")
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { adapterRetrievalErrorMessage(exception) }
                NetworkStatus.MissingAdapter("MetaViaAdMob", "MetaViaAdMob", "Failed to retrieve adapter info.")
            }
        }

        /**
         * Passing null to the Field lookup reads a static field. A missing class or field, or a
         * value that is null or not a String, throws and ends in "Unknown".
         */
        private fun getAdapterVersion(): String {
            return try {
                val customAdapterVersion: String =
                    Class.forName("com.google.ads.mediation.facebook.BuildConfig")
                        .getField("ADAPTER_VERSION")[null] as String
                customAdapterVersion
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { adapterVersionErrorMessage(exception) }
                "Unknown"
            }
        }

        /**
         * Reads the SDK version from a different BuildConfig class than the adapter version, so
         * either can fail while the other succeeds.
         */
        private fun getSdkVersion(): String {
            return try {
                val meta: String =
                    Class.forName("com.facebook.ads.BuildConfig")
                        .getField("VERSION_NAME")[null] as String
                meta
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { sdkVersionErrorMessage(exception) }
                "Unknown"
            }
        }

        private fun adapterNotFoundMessage(exception: ClassNotFoundException) =
            "MetaViaAdMob adapter not found. Message: ${exception.message}"

        private fun adapterRetrievalErrorMessage(exception: Exception) =
            "MetaViaAdMob adapter retrieval error. Message: ${exception.message}"

        private fun sdkVersionErrorMessage(exception: Exception) =
            "Failed to retrieve MetaViaAdMob SDK version. Message: ${exception.message}"

        private fun adapterVersionErrorMessage(exception: Exception) =
            "Failed to retrieve MetaViaAdMob adapter version. Message: ${exception.message}"
    }
}
