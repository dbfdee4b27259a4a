/*
 * Parses per-ad load parameters and returns null when placement_id is missing or blank; ad_markup
 * is optional and becomes null when it is absent or not a String.
 */
package com.drabenex.xmediator.mediation.vungle.entities

internal class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    private val test: Boolean,
    private val verbose: Boolean,
    val consent: Consent,
    val useApplicationContextForBanner: Boolean,
    val useApplicationContextForFullscreen: Boolean,
) {
    companion object {
        fun parse(params: Map<String, Any>): VungleLoadParams? {
            val placementId = params["placement_id"] as? String
            val test = (params["test"] as? String)?.toBoolean() ?: false //defaults to false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val adMarkup = params["ad_markup"] as? String
            // This is called before the placement check, so it can store the shared vendor id even
            // for a map that parses to null.
            val consent = Consent.parse(params)
            // These flags go through toString, so both a Boolean true and the string "true" enable
            // the option, whereas test and verbose accept only String values; any other value,
            // such as "yes", gives false.
            val useApplicationContextForBanner = params["adapter_vungle_use_application_context_for_banner"]?.toString()?.toBoolean() ?: false
            val useApplicationContextForFullscreen = params["adapter_vungle_use_application_context_for_fullscreen"]?.toString()?.toBoolean() ?: false

            return if (placementId.isNullOrBlank()) {
                null
            } else {
                VungleLoadParams(
                    placementId = placementId,
                    adMarkup = adMarkup,
                    test = test,
                    verbose = verbose,
                    consent = consent,
                    useApplicationContextForBanner = useApplicationContextForBanner,
                    useApplicationContextForFullscreen = useApplicationContextForFullscreen
                )
            }
        }
    }
}
