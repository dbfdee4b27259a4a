/*
 * Builds a Consent from a parameter map, reading each flag with a safe cast so that a missing or
 * wrongly typed value becomes null.
 */
package com.drabenex.xmediator.mediation.mintegral

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    private val economicArea: String?
) {

    companion object {
        var vendorId: Int? = null

        fun fromMap(params: Map<String, Any?>): Consent {
            // vendorId is parsed only while it is still null. The first map whose tcf_vendor_id is
            // a numeric string, such as "12", fixes it at 12 for later calls; "abc" or a
            // non-String value leaves it null, and the next call tries again.
            if (vendorId == null) vendorId = parseVendorId(params)
            return Consent(
                params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                params["com_drabenex_xmediator_economic_area"]?.toString()
            )
        }

        private fun parseVendorId(params: Map<String, Any?>): Int? {
            val vendorId = (params["tcf_vendor_id"] as? String)
            return vendorId?.let(String::toIntOrNull)
        }
    }
}
