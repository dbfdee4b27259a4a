/*
 * Turns provider custom params into the values needed to start the IronSource SDK, returning
 * InvalidConfiguration when the app key is absent or blank.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String,
) {

    companion object {
        fun parseParams(
            applicationContext: Context,
            providerCustomParams: Map<String, Any?>?
        ): Either<AdapterLoadError, IronSourceInitParams> {
            val appKey = providerCustomParams?.get("app_key")?.toString()
            // A missing mediation_name defaults to "XMediator"; any other value is used through
            // toString.
            val mediationName = (providerCustomParams?.get("mediation_name")?.toString()) ?: "XMediator"
            // verbose is true only when its string form equals "true" ignoring case, so "yes" or 1
            // gives false.
            val verbose = providerCustomParams?.get("verbose")?.toString()?.toBoolean() ?: false

            // A null map also lands here, since appKey is then null.
            return if (appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    IronSourceInitParams(
                        applicationContext,
                        appKey,
                        verbose = verbose,
                        mediationName = mediationName,
                    )
                )
            }
        }
    }
}
