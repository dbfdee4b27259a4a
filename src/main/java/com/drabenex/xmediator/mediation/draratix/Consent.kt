/*
 * Parses the consent flags a mediation request carries from its parameter map. Each flag comes
 * from its own key; a missing key or a value of the wrong type yields null rather than failing.
 */
package com.drabenex.xmediator.mediation.draratix

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        fun parse(params: Map<String, Any?>): Consent {
            // The `as? Boolean` casts turn a missing key or a non-Boolean value (such as the
            // string "true") into null, so null means "not provided".
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            // Any non-null value is turned into text, so a number 1 becomes "1", while a missing
            // key stays null.
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()

            return Consent(
                hasUserConsent,
                doNotSell,
                isChildDirected,
                economicArea
            )
        }
    }
}
