/*
 * Builds a consent record from a mediation parameter map, reading do-not-sell, child-directed and
 * economic-area values, and keeps one process-wide vendor id. The id is taken from the first map
 * whose "ac_vendor_id" parses.
 */
package com.drabenex.xmediator.mediation.ironsource

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        private var acVendorId: Int? = null

        /**
         * Only a String that parses as an Int yields an id, so a numeric value such as 5 gives
         * null.
         */
        private fun parseAcVendorId(params: Map<String, Any?>) =
            (params.get("ac_vendor_id"))?.let { if (it is String) it.toIntOrNull() else null }

        fun fromParams(params: Map<String, Any?>): Consent {
            // Once set, later maps never replace the id, and a null parse leaves it null so the
            // next call tries again.
            if (getAcVendorId() == null) {
                setAcVendorId(parseAcVendorId(params))
            }
            return Consent(
                doNotSell = (params.get("com_drabenex_xmediator_do_not_sell") as? Boolean),
                isChildDirected = (params.get("com_weldedor_xmediator_is_child_directed") as? Boolean),
                economicArea = params.get("com_drabenex_xmediator_economic_area")?.toString(),
            )
        }

        fun getAcVendorId(): Int? = acVendorId

        fun setAcVendorId(value: Int?) {
            acVendorId = value
        }
    }
}
