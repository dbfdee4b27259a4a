/*
 * Supplies a fixed waterfall for test mode instead of fetching one. Both find and findNext pass
 * their request's placement to buildWaterfall, which builds one mediation instance aimed at the
 * test-mode adapter and wraps it in a Waterfall. The result is always a success, so callers never
 * get an HttpError from here.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.BannerConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationType
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.entities.request.MediationInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.request.NextWaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ProviderType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallOptions
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import kotlin.time.Duration.Companion.seconds

class TestModeWaterfallRepository : WaterfallRepository {

    private val developerSettings = DeveloperSettingsHelper

    /**
     * A new waterfall is built on each call, so getTestLoadParams is read again for every request.
     */
    private fun buildWaterfall(placement: Placement): Waterfall {
        val providerType = ProviderType.create("xmediator_test")

        // The list holds a single instance. Its adapter is named by a fully qualified class name
        // in a plain string that the compiler does not check, so moving or renaming that class
        // means updating it here.
        val instances = listOf(
            MediationInstance(
                id = "loomit_test_mode_instance",
                label = "LoomitTestModeInstance",
                adapterClass = "com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation",
                providerId = providerType,
                isDirectDemandAdapter = false,
                isCustomEvent = false,
                partnerSettings = developerSettings.getTestLoadParams(),
                floor = 0.1f,
                timeoutSeconds = 30.seconds,
                retries = -1,
                customEventData = null,
                initializationType = InitializationType.MEDIATION,
                0,
                false
            )
        )

        // Only the placement comes from the request; every other field is constant, with an empty
        // server_bids list and no request token.
        return Waterfall(
            id = "loomit_test_mode",
            requestPlacement = placement,
            instances = instances,
            trackLoad = 0,
            cacheTtlInSeconds = 0L,
            bannerConfig = BannerConfig.Defaults,
            bids = mapOf(
                "server_bids" to emptyList()
            ),
            requestToken = null,
            isSkipLoadEnabled = false,
            adapterOptions = WaterfallOptions(0),
            inactiveSessionNoReuseAdTimeoutInSeconds = null
        )
    }

    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> {
        return success(buildWaterfall(waterfallRequest.placement))
    }

    /**
     * findNext returns the same single-instance waterfall as find, rebuilt for the given placement
     * rather than continuing from an earlier one.
     */
    override suspend fun findNext(nextWaterfallRequest: NextWaterfallRequest): Either<HttpError, Waterfall> {
        return success(buildWaterfall(nextWaterfallRequest.placement))
    }
}
