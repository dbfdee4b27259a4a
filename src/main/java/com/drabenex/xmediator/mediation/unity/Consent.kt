/*
 * Parses the Unity adapter's privacy flags from the parameter map. Each value is null when its key
 * is missing or has the wrong type. As a side effect, a parse also stores a vendor id in shared
 * companion state.
 */
package com.drabenex.xmediator.mediation.unity

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        private const val DO_NOT_SELL_DEPRECATED = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
        private const val ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
        private const val VENDOR_ID = "ac_vendor_id"

        /**
         * This value is shared by every Consent parse in the process. Once a non-null id is
         * stored, later maps cannot change it. While it is null, each call tries to parse it
         * again.
         */
        var vendorId: Int? = null
        fun fromParams(params: Map<String, Any?>): Consent {
            if(vendorId == null) {
                vendorId = parseVendorId(params)
            }
            return Consent(
                doNotSell = params[DO_NOT_SELL_DEPRECATED] as? Boolean,
                isChildDirected = params[IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[ECONOMIC_AREA]?.toString()
            )
        }

        private fun parseVendorId(params: Map<String, Any?>): Int? {
            // Only a String of digits parses. An Int value or a string such as "abc" yields null.
            return (params[VENDOR_ID] as? String)?.toIntOrNull()
        }
    }
}
