/*
 * Pushes privacy signals from a Consent to the LevelPlay SDK. applyConsent first syncs the
 * user-consent flag, then writes each non-null flag as "true" or "false" metadata; refresh repeats
 * only the consent sync. The sync reads AC consent for the vendor id through ConsentUtils. It
 * calls LevelPlay.setConsent only when that value differs from lastConsent, which persists across
 * calls for as long as the object lives.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.levelplay.getCategory
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal object LevelPlayConsentUtils {

    /**
     * Last consent value handled. It starts as null, so a first read of null counts as unchanged
     * and is skipped.
     */
    private var lastConsent: Boolean? = null

    fun applyConsent(consent: Consent) {
        syncUserConsent()
        applyDoNotSell(consent.doNotSell)
        applyIsChildDirected(consent.isChildDirected)
        applyIsDeviceIdOptOut(consent.isChildDirected)
    }

    fun refresh() {
        syncUserConsent()
    }

    private fun syncUserConsent() {
        // When getAcVendorId returns null, only a message is logged and consent is left as it was.
        Consent.getAcVendorId()
            ?.let { acVendorId ->
                val builder: StringBuilder = StringBuilder("")

                val hasAcConsent: Boolean? = ConsentUtils.hasAcConsent(acVendorId)
                // Nullable comparison: lastConsent true and a new false calls applyHasUserConsent,
                // while null followed by null skips.
                if (hasAcConsent == lastConsent) {
                    builder.append("Skipping setHasUserConsent because it has not changed")
                } else {
                    builder.append("Setting setHasUserConsent of vendorId: $acVendorId")
                    builder.append(" with value: $hasAcConsent")
                    applyHasUserConsent(hasAcConsent)
                }

                XMediatorLogger.debug(Category.getCategory()) { builder.toString() }
            } ?: XMediatorLogger.debug(Category.getCategory()) { acVendorIdNullMessage() }
    }

    private fun applyHasUserConsent(hasUserConsent: Boolean?) {
        lastConsent = hasUserConsent
        // lastConsent is updated even when the new value is null, but LevelPlay is only told about
        // non-null values.
        hasUserConsent?.also { LevelPlay.setConsent(it) }
    }

    private fun applyDoNotSell(doNotSell: Boolean?) {
        doNotSell?.also {
            XMediatorLogger.debug(Category.getCategory()) { doNotSellMessage(it) }
            // A null flag writes nothing, so metadata set by an earlier call stays in place.
            LevelPlay.setMetaData("do_not_sell", if (it) "true" else "false")
        }
    }

    private fun applyIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected?.also {
            XMediatorLogger.debug(Category.getCategory()) { isChildDirectedMessage(it) }
            LevelPlay.setMetaData("is_child_directed", if (it) "true" else "false")
        }
    }

    private fun applyIsDeviceIdOptOut(isDeviceIdOptOut: Boolean?) {
        isDeviceIdOptOut?.also {
            XMediatorLogger.debug(Category.getCategory()) { isDeviceIdOptOutMessage(it) }
            LevelPlay.setMetaData("is_deviceid_optout", if (it) "true" else "false")
        }
    }

    private fun doNotSellMessage(doNotSell: Boolean) = "Setting doNotSell: $doNotSell"

    private fun isChildDirectedMessage(isChildDirected: Boolean) = "Setting isChildDirected: $isChildDirected"

    private fun isDeviceIdOptOutMessage(isDeviceIdOptOut: Boolean) = "Setting isDeviceIdOptOut: $isDeviceIdOptOut"

    private fun acVendorIdNullMessage() = "acVendorId is null. Not setting hasUserConsent"
}
