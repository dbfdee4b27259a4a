package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import h2.c_2

/**
 * The DTO which contains the sharing info (integrated and missing adapters).
 */
class ShareInfo private constructor(
    @c_2("integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @c_2("missingIntegration") val missingIntegration: List<AdapterShareInfo>?
) {
    class AdapterShareInfo private constructor(
        @c_2("partnerName") val partnerName: String?,
        @c_2("adapterVersion") val adapterVersion: String? = null,
        @c_2("sdkVersion") val sdkVersion: String? = null
    ) {
        companion object {
            fun from(adapter: NetworkStatus.Successful) = AdapterShareInfo(
                partnerName = adapter.name,
                adapterVersion = adapter.adapterVersion,
                sdkVersion = adapter.sdkVersion
            )

            /**
             * A missing adapter carries only its name, so both versions stay null.
             */
            fun from(adapter: NetworkStatus.MissingAdapter) = AdapterShareInfo(
                partnerName = adapter.name
            )
        }
    }

    companion object {
        fun from(networkInfo: NetworkInfo) = networkInfo.run {
            // Any result other than Success yields null for both lists rather than empty lists.
            val (integratedAdapters: List<AdapterShareInfo>?, missingIntegration: List<AdapterShareInfo>?) =
                if (this is NetworkInfo.Success) {
                    successAdapters.map(AdapterShareInfo::from) to missingAdapters.map(AdapterShareInfo::from)
                } else {
                    null to null
                }
            ShareInfo(integratedAdapters, missingIntegration)
        }

        /**
         * Entries that are neither Successful nor MissingAdapter are dropped; an empty input gives
         * two empty lists.
         */
        fun from(networkInfo: List<NetworkStatus>) = ShareInfo(
            integratedAdapters = networkInfo.filterIsInstance<NetworkStatus.Successful>().map(AdapterShareInfo::from),
            missingIntegration = networkInfo.filterIsInstance<NetworkStatus.MissingAdapter>().map(AdapterShareInfo::from)
        )
    }
}
