// Stand-in for the ad service's consent manager (not rebuilt): keeps the consent information the
// app last set; networks read it from here.
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

class ConsentManager {
    @Volatile
    private var current = ConsentInformation()

    fun consentInformation(): ConsentInformation = current

    fun updateConsentInformation(consentInformation: ConsentInformation) {
        current = consentInformation
    }
}
