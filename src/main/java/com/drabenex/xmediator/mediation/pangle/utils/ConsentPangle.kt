/*
 * Pushes parsed consent into the Pangle SDK's global PAGConfig and reads AC consent for the cached
 * vendor id. Only doNotSell is applied, and a null flag leaves the SDK's value untouched.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.Consent
import com.weldedor.android.xmediator.core.api.ConsentUtils

object ConsentPangle {

    fun applyConsent(consent: Consent) {
        setPangleConsent(consent.doNotSell)
    }

    private fun setPangleConsent(value: Boolean?) {
        value?.let {
            PAGConfig.setPAConsent(it.toPangleConsentValue())
        }
    }

    // Maps a do-not-sell flag to Pangle's PA consent value: not set -> 1, set -> 0
    fun Boolean.toPangleConsentValue(): Int {
        return if (!this) 1 else 0
    }

    /**
     * When Consent.fromParams has cached no vendor id, this returns null without querying
     * ConsentUtils. The log is still written to both Pangle categories, ending at "vendorId:" in
     * that case.
     */
    fun checkAcConsent(): Boolean? {
        var log = "Setting setHasUserConsent of vendorId:"
        val vendorId = Consent.acVendorId

        return vendorId?.let {
            val hasAcConsent = ConsentUtils.hasAcConsent(it)
            log += " $vendorId"
            log += " with value: $hasAcConsent"
            hasAcConsent
        }.also {
            XMediatorLogger.debug(Category.pangleCategory) { log }
            XMediatorLogger.debug(Category.pangleC2sCategory) { log }
        }
    }
}
