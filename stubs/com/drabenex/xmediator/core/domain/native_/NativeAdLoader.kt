// Stand-in for the ad service's native-ad waterfall loader (not rebuilt): asks AdProviderService for
// a native adapter of the placement and hands over the winner with its notifier.
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadSuccess
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

class NativeAdLoader(
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdNotifierProvider,
    private val adProviderService: AdProviderService,
) {
    suspend fun load(placementId: String): Either<WaterfallLoadError, NativeLoadResult> =
        when (val result = adProviderService.provide(AdRequest(placementId, CustomProperties()))) {
            is Either.Error -> {
                adTypeLogger.log(Level.INFO) { "Native load failed: ${result.error}" }
                WaterfallLoadError(result.error).error()
            }
            is Either.Success -> {
                val internal = result.value.internalLoadResult()
                adNotifierProvider.notifierService.let { it.notifyLoaded(it.uuid, internal) }
                val loadable = result.value.consume() as Loadable
                NativeLoadResult(
                    WaterfallLoadSuccess(loadable, internal.waterfallResult),
                    adNotifierProvider.create(WaterfallResultProvider(internal), null),
                    adTypeLogger,
                ).success()
            }
        }
}
