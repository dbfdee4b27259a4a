// Stand-in for the SDK's ConsentRepository interface (core.domain.consent, not in the tree): the
// consent information the app set and the CMP automation's result.
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

interface ConsentRepository {
    fun getConsentInformation(): ConsentInformation

    fun cmpDebugSettings(): CmpAutomationResult?
}
