/*
 * Holds the user's consent choices, where a null flag means no answer was given, plus whether CMP
 * automation is on and optional debug settings.
 */
package com.drabenex.xmediator.core.api.entities

class ConsentInformation(
        val hasUserConsent: Boolean? = null,
        val doNotSell: Boolean? = null,
        val isChildDirected: Boolean? = null,
        val isCMPAutomationEnabled: Boolean = false,
        val cmpDebugSettings: CMPDebugSettings? = null
) {
    override fun hashCode(): Int {
        // A null flag adds 0, and the three nullable flags are summed before only the automation
        // flag is mixed in with 31.
        var result = hasUserConsent?.hashCode() ?: 0
        result += doNotSell?.hashCode() ?: 0
        result += isChildDirected?.hashCode() ?: 0
        result = 31 * result + isCMPAutomationEnabled.hashCode()
        return result
    }

    /**
     * Only the four flags are compared, so objects that differ only in cmpDebugSettings are equal,
     * which matches hashCode also leaving it out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as ConsentInformation

        if (hasUserConsent != other.hasUserConsent) return false
        if (doNotSell != other.doNotSell) return false
        if (isChildDirected != other.isChildDirected) return false
        if (isCMPAutomationEnabled != other.isCMPAutomationEnabled) return false

        return true
    }

    override fun toString(): String {
        return "[hasUserConsent=$hasUserConsent, doNotSell=$doNotSell, isChildDirected=$isChildDirected, isCMPAutomationEnabled=$isCMPAutomationEnabled, cmpDebugSettings=$cmpDebugSettings]"
    }
}
