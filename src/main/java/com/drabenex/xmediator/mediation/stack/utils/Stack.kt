/*
 * Pushes consent settings into the BidMachine SDK's global state, either from the core consent
 * configuration or from a parsed Consent. Each flag is forwarded only when it is known, so earlier
 * SDK values stay as they were otherwise.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.stack.entities.Consent

import io.bidmachine.BidMachine

internal object Stack {

    fun applyConfiguration(consentConfiguration: ConsentConfiguration) {
        applyConsent(consentConfiguration.toConsent())
    }

    fun applyConsent(consent: Consent) {
        // The GDPR subject flag is set only when a consent value is known. Without an economic
        // area, only the consent itself is passed.
        if (consent.hasUserConsent != null) {
            consent.economicArea?.let {
                BidMachine.setSubjectToGDPR(it.isEea())
            }
            @Suppress("DEPRECATION")
            BidMachine.setConsentConfig(consent.hasUserConsent, null)
        }
        if (consent.doNotSell != null) {
            // Sent as an IAB US Privacy string, with the opt-out field set to Y or N.
            BidMachine.setUSPrivacyString(if (consent.doNotSell) "1-Y-" else "1-N-")
        }
        if (consent.isChildDirected != null) {
            BidMachine.setCoppa(consent.isChildDirected)
        }
    }
}

/**
 * This is an exact, case-sensitive match, so "EEA" counts as outside the area.
 */
private fun String.isEea(): Boolean =
    this == "eea"
