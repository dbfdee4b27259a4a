/*
 * Copies the core consent configuration field by field into the stack Consent. Nulls are kept, and
 * the economic area becomes its string value. Stack.applyConfiguration relies on this conversion.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.stack.entities.Consent

internal fun ConsentConfiguration.toConsent(): Consent = convertToConsent()

private fun ConsentConfiguration.convertToConsent(): Consent =
    Consent(
        hasUserConsent = hasUserConsent,
        doNotSell = doNotSell,
        isChildDirected = isChildDirected,
        economicArea = economicArea?.value
    )
