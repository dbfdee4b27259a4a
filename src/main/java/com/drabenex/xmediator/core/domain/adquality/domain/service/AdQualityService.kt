/*
 * Contract for an ad-quality backend. It is initialized with the application context and a
 * configuration, and reports a failed setup as an AdapterLoadError. It then hands out a monitor
 * for each ad through monitor.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.service

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface AdQualityService {

    val adapterVersion: String

    val sdkVersion: String

    /**
     * Failure comes back in the Either's error side rather than as a thrown exception.
     */
    suspend fun initialize(
        applicationContext: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit>

    fun monitor(ad: AdQualityAdInfo): AdQualityAdMonitor
}
