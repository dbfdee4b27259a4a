/*
 * Builds a Gson-serializable summary of adapter integration that splits adapters into integrated
 * ones, with name and adapter and SDK versions, and missing ones, with the name only. The private
 * constructors mean instances come only from the companion factories. The NetworkInfo factory
 * gives null lists unless it receives NetworkInfo.Success. The list factory filters by
 * NetworkStatus subtype, so it drops other statuses and returns empty lists, not null, when
 * nothing matches.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.google.gson.annotations.SerializedName

/**
 * The DTO which contains the sharing info (integrated and missing adapters).
 */
class ShareInfo private constructor(
    @SerializedName("integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @SerializedName("missingIntegration") val missingIntegration: List<AdapterShareInfo>?
) {
    class AdapterShareInfo private constructor(
        @SerializedName("partnerName") val partnerName: String?,
        @SerializedName("adapterVersion") val adapterVersion: String? = null,
        @SerializedName("sdkVersion") val sdkVersion: String? = null
    ) {
        companion object {
            fun from(adapter: NetworkStatus.Successful) = AdapterShareInfo(
                partnerName = adapter.name,
                adapterVersion = adapter.adapterVersion,
                sdkVersion = adapter.sdkVersion
            )

            fun from(adapter: NetworkStatus.MissingAdapter) = AdapterShareInfo(
                partnerName = adapter.name
            )
        }
    }

    companion object {
        fun from(networkInfo: NetworkInfo) = networkInfo.run {
            val (integratedAdapters: List<AdapterShareInfo>?, missingIntegration: List<AdapterShareInfo>?) =
                if (this is NetworkInfo.Success) {
                    // For example, a Success with 2 successful and 1 missing adapter gives lists
                    // of sizes 2 and 1.
                    successAdapters.map(AdapterShareInfo::from) to missingAdapters.map(AdapterShareInfo::from)
                } else {
                    // Any other NetworkInfo yields null for both lists, which differs from the
                    // empty lists the list-based factory can produce.
                    null to null
                }
            ShareInfo(integratedAdapters, missingIntegration)
        }

        /**
         * For example, [Successful A, MissingAdapter B, another status] gives integrated [A] and
         * missing [B].
         */
        fun from(networkInfo: List<NetworkStatus>) = ShareInfo(
            integratedAdapters = networkInfo.filterIsInstance<NetworkStatus.Successful>().map(AdapterShareInfo::from),
            missingIntegration = networkInfo.filterIsInstance<NetworkStatus.MissingAdapter>().map(AdapterShareInfo::from)
        )
    }
}
