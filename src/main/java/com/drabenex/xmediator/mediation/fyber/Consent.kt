/*
 * Reads the do-not-sell and child-directed flags for the Fyber adapter, caching a vendor id in
 * companion state that all calls share.
 */
package com.drabenex.xmediator.mediation.fyber

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {

        /**
         * Shared across calls: fromParams fills it only while it is null, so the first parseable
         * value wins.
         */
        var tcfVendorId: Int? = null

        fun fromParams(params: Map<String, Any?>): Consent {

            if (tcfVendorId == null) {
                tcfVendorId = parseVendorId(params)
            }

            // Safe casts leave a flag null when it is absent or not a Boolean.
            val doNotSell: Boolean? = params["com_drabenex_xmediator_do_not_sell"] as? Boolean?
            val isChildDirected: Boolean? = params["com_weldedor_xmediator_is_child_directed"] as? Boolean
            return Consent(
                doNotSell = doNotSell,
                isChildDirected = isChildDirected
            )
        }

        private fun parseVendorId(params: Map<String, Any?>): Int? {
            // A String such as "7" yields 7; non-String or non-numeric values yield null.
            return (params["tcf_vendor_id"] as? String)?.toIntOrNull()
        }
    }
}
