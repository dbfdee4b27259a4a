/*
 * Builds a Consent from a raw parameter map on each call. It also caches an AC vendor id in a
 * shared companion field, where later consent checks read it.
 */
package com.drabenex.xmediator.mediation.pangle.entities

private const val doNotSellKey = "com_drabenex_xmediator_do_not_sell"
private const val acVendorIdKey = "ac_vendor_id"
private const val economicAreaKey = "com_drabenex_xmediator_economic_area"
private const val childDirectedKey = "com_weldedor_xmediator_is_child_directed"


data class Consent(val doNotSell: Boolean?, val isChildDirected: Boolean?, val economicArea: String?) {

    companion object {

        /**
         * Shared across every Consent parse, and ConsentPangle.checkAcConsent reads it. Once a
         * parse yields a non-null id, later maps never change it.
         */
        var acVendorId: Int? = null

        fun fromParams(params: Map<String, Any?>): Consent {
            // The parse is retried on each call while the field is null, so a map without a valid
            // id doesn't block a later map that has one.
            if (acVendorId == null) {
                acVendorId = params.parseAcVendorId()
            }
            return Consent(
                doNotSell = params[doNotSellKey] as? Boolean,
                isChildDirected = params[childDirectedKey] as? Boolean,
                economicArea = params[economicAreaKey]?.toString()
            )
        }

        /**
         * Only a String holding an integer counts: "42" gives 42, while an Int 42 or "abc" gives
         * null.
         */
        private fun Map<String, Any?>.parseAcVendorId() =
            (this[acVendorIdKey] as? String)?.toIntOrNull()
    }
}
