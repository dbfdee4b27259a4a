/*
 * Builds a stream of app-info snapshots for the debugging report. It combines stored app details,
 * the user id, the advertising id, the xIfa, consent information and a debug-settings line.
 * execute switches from the app-details flow to the user-id flow. Each user-id emission yields one
 * AppInfoUI. Missing app details yield a single no-data value instead.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getAppDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getUserId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: XifaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
    private val consentRepository: ConsentRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val sessionParamsRepositoryDefault: SessionParamsRepository,
) {

    fun execute(): Flow<AppInfoUI> {
        // flatMapLatest cancels the inner user-id collection whenever new app details arrive, so
        // every emitted snapshot uses the latest app details.
        return debuggingSuiteRepository.getAppDetails().flatMapLatest { appDetails ->
            if (appDetails == null) {
                flowOf(AppInfoUI.noData())
            } else {
                // Each user-id emission re-reads the advertising id, xIfa, consent and debug
                // settings, so those values only refresh when the user id or app details emit.
                debuggingSuiteRepository.getUserId().map { userId ->
                    val advertisingId: String = withContext(context = Dispatchers.IO) {
                        // Runs on Dispatchers.IO so the advertising-id lookup stays off the
                        // collector's dispatcher.
                        advertisingIdRetriever.getAdvertisingId(context)
                    }
                    val xIfa: String = xIfaProvider.getXIfa()

                    // A null userId is replaced with a fixed placeholder string rather than left
                    // empty.
                    AppInfoUI(
                        appKey = appDetails.appKey,
                        sdkVersion = "1.159.2",
                        bundleId = appDetails.bundleId,
                        appVersion = appDetails.appVersion,
                        unityPackageVersion = debuggingSuiteRepository.getUnityPackageManager(context),
                        ifa = advertisingId,
                        xIfa = xIfa,
                        userId = userId ?: "N/D",
                        consentInformation = consentRepository.getConsentInformation(),
                        debugSetting = debugSetting(),
                    )
                }
            }
        }
    }

    /**
     * Joins test mode, verbose and test-device flags into one " | "-separated line.
     */
    private suspend fun debugSetting(): String {
        val testMode = sessionParamsRepositoryDefault.getParams().testMode
        val verbose = sessionParamsRepositoryDefault.getParams().verbose
        val testDevice = testDeviceSettingsRepository.isTestDevice()

        // The override only adds the "(overridden)" marker, and the printed value still comes from
        // session params. For example, testMode true with an override set gives "Test Mode: true
        // (overridden) | Verbose: false | Test Device: false".
        return "Test Mode: ${if (DeveloperSettingsHelper.overrideTestMode != null) "$testMode (overridden)" else testMode.toString()} | Verbose: $verbose | Test Device: $testDevice"
    }
}
