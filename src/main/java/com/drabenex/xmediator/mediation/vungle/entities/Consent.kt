/*
 * Holds the two per-request privacy flags read from a parameter map, plus a process-wide vendor id
 * kept in the companion and shared by every parse.
 */
package com.drabenex.xmediator.mediation.vungle.entities

import kotlin.text.toIntOrNull

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {

    companion object {

        private var storedVendorId: Int? = null

        /**
         * Only a String that parses as an integer counts: "42" gives 42, while an Int 42 or "abc"
         * gives null.
         */
        private fun parseVendorId(params: Map<String, Any>): Int? = (params["ac_vendor_id"] as? String)?.toIntOrNull()

        fun parse(params: Map<String, Any>): Consent {
            // the vendor id is only read while none has been stored yet
            if (vendorId() == null) setVendorId(parseVendorId(params))

            // Any value that is not a Boolean, including the string "true", becomes null.
            val doNotSell: Boolean? = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected: Boolean? = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            return Consent(doNotSell, isChildDirected)
        }

        fun vendorId(): Int? = storedVendorId

        fun setVendorId(vendorId: Int?) {
            storedVendorId = vendorId
        }


    }
}
