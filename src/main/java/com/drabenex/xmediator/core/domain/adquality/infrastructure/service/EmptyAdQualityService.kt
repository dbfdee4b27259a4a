/*
 * No-op AdQualityService: both versions are empty, setup succeeds straight away, and every ad gets
 * an empty monitor.
 */
package com.drabenex.xmediator.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.entities.EmptyAdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class EmptyAdQualityService : AdQualityService {

    override val adapterVersion: String = ""
    override val sdkVersion: String = ""

    /**
     * Ignores both arguments and does no work, so callers go on as though a real backend had
     * started.
     */
    override suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit> = success(Unit)

    /**
     * Builds a new monitor on each call, so no monitor state is shared between ads.
     */
    override fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor = EmptyAdQualityAdMonitor()
}
