/*
 * Parses initialization parameters and returns null when the map is null or app_id is missing or
 * blank.
 */
package com.drabenex.xmediator.mediation.vungle.entities

internal class VungleInitParams(
    val appId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    val consent: Consent
) {
    companion object {
        fun parse(params: Map<String, Any>?): VungleInitParams? {
            if (params == null) {
                return null
            }

            val appId: String? = params["app_id"] as? String
            // Only a String counts here: "TRUE" gives true, while a Boolean true or an absent key
            // gives false.
            val test = (params["test"] as? String)?.toBoolean() ?: false //defaults to false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false //defaults to false
            // This runs before the app_id check, so the shared vendor id may be stored even when
            // parse returns null.
            val consent = Consent.parse(params)

            return if (appId.isNullOrBlank()) {
                null
            } else {
                VungleInitParams(appId, test, verbose, consent)
            }
        }
    }
}
