/*
 * Holds the privacy flags that the stack network reads from an untyped parameter map. Each value
 * stays null when its key is missing or holds the wrong type, so callers can tell "not given"
 * apart from false.
 */
package com.drabenex.xmediator.mediation.stack.entities

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        private const val HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        private const val DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
        private const val ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

        /**
         * A flag is taken only if it is stored as a Boolean, so a string "true" becomes null. The
         * economic area accepts any value through toString.
         */
        fun fromParams(params: Map<String, Any?>): Consent =
            Consent(
                hasUserConsent = params[HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[DO_NOT_SELL] as? Boolean,
                isChildDirected = params[IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[ECONOMIC_AREA]?.toString()
            )
    }
}
