/*
 * Reads the consent and privacy settings from the mediation parameter map into nullable fields,
 * where null means the key was missing or held a value of another type.
 */
package com.drabenex.xmediator.mediation.moloco.entities

internal data class Consent(val hasUserConsent: Boolean?, val doNotSell: Boolean?, val isChildDirected: Boolean?, val economicArea: String?) {

    companion object {

        fun parse(params: Map<String, Any?>): Consent {
            // The flags are cast, not converted, so a string such as "true" yields null; the
            // economic area instead keeps any non-null value as text, so 1 becomes "1".
            val hasUserConsent = params[HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[DO_NOT_SELL_KEY] as? Boolean
            val isChildDirected = params[IS_CHILD_DIRECTED_KEY] as? Boolean
            val economicArea = (params[ECONOMIC_AREA_KEY])?.toString()
            return Consent(hasUserConsent, doNotSell, isChildDirected, economicArea)
        }

        private const val HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        private const val DO_NOT_SELL_KEY = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED_KEY = "com_weldedor_xmediator_is_child_directed"
        private const val ECONOMIC_AREA_KEY = "com_drabenex_xmediator_economic_area"
    }
}
