/*
 * Reads privacy flags for the Chartboost adapter from a parameter map and caches a vendor id in
 * companion state that all calls share.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {

    companion object {

        /**
         * Process-wide: parsing is retried on each call while this is null, and after the first
         * non-null result later maps never change it.
         */
        var acVendorId: Int? = null

        fun fromParams(params: Map<String, Any?>): Consent {

            if (acVendorId == null) {
                acVendorId = parseVendorId(params)
            }

            // Safe casts turn a missing or wrongly typed value into null rather than an exception.
            val doNotSell: Boolean? = params["com_drabenex_xmediator_do_not_sell"] as? Boolean?
            val isChildDirected: Boolean? = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            // toString accepts any non-null type, so an Int 1 becomes "1".
            val economicArea: String? = params["com_drabenex_xmediator_economic_area"]?.toString()

            return Consent(
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea
            )
        }


        private fun parseVendorId(params: Map<String, Any?>): Int? {
            // Only String values parse: "42" gives 42, while "x" or an Int 42 gives null.
            return (params["ac_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
