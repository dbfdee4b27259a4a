/*
 * Builds the debugging suite's privacy snapshot from the SDK initialization status stream. Each
 * status other than SdkNotInitialized triggers a fresh read of the consent repository and
 * resolver. Those values are packed into one Consent, so a later qualifying status produces a new,
 * re-read snapshot.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getInitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class GetConsent(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val consentRepository: ConsentRepository,
    private val consentResolver: ConsentResolver
) {
    fun execute(): Flow<Consent> = debuggingSuiteRepository.getInitializationStatus()
        .filter { it != InitializationStatus.SdkNotInitialized }
        .map {
            val consentInfo = consentRepository.getConsentInformation()
            // The resolver reports -1 for unknown GDPR applicability; this becomes null in
            // Consent, so 1 stays 1 and -1 becomes null.
            val gdprApplies = consentResolver.gdprApplies.takeIf { it != -1 }

            Consent(
                gdprApplies = gdprApplies,
                tcString = consentResolver.tcString,
                gppString = consentResolver.gppString,
                usPrivacyString = consentResolver.usPrivacyString,
                acString = consentResolver.acString,
                gppSectionId = consentResolver.gppSectionId,
                consentInformation = consentInfo,
                cmpAutomationResult = consentRepository.cmpDebugSettings()
            )
        }
        .onStart { Consent.notAvailable() }
}
