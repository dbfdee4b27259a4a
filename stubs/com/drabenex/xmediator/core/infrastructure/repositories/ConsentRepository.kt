// Stand-in for the SDK's ConsentRepository (core.infrastructure.repositories, not in the tree):
// answers from the consent information the app last set, which ConsentManager keeps.
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

object ConsentRepository : com.drabenex.xmediator.core.domain.consent.ConsentRepository {
    override fun getConsentInformation(): ConsentInformation = DependencyContainer.consentManager.consentInformation()

    override fun cmpDebugSettings(): CmpAutomationResult? =
        getConsentInformation().takeIf { it.isCMPAutomationEnabled }?.let { CmpAutomationResult(it.cmpDebugSettings) }
}
