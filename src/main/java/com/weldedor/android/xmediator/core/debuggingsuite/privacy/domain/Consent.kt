/*
 * Holds the privacy signals gathered for debugging: the GDPR flag, the consent strings, the GPP
 * section, ConsentInformation and the CMP automation result. notAvailable builds an instance where
 * every nullable field is null and ConsentInformation gets three nulls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

data class Consent(
    val gdprApplies: Int?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val gppString: String?,
    val gppSectionId: String?,
    val consentInformation: ConsentInformation,
    val cmpAutomationResult: CmpAutomationResult?,
) {
    companion object {
        /**
         * Builds a new instance on each call rather than sharing one.
         */
        fun notAvailable() =
            Consent(
                gdprApplies = null,
                tcString = null,
                acString = null,
                usPrivacyString = null,
                gppString = null,
                gppSectionId = null,
                consentInformation = ConsentInformation(null, null, null),
                cmpAutomationResult = null,
            )
    }
}
