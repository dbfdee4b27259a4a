/*
 * Tags log messages for one ad with its ad type, uuid and placement id, then hands them to
 * XMediatorLogger. log chooses the XMediatorLogger method by level, and category maps the ad type
 * to its Category.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(private val adType: AdType, private val uuid: String, private val placementId: String) {

    /**
     * The caller's lambda is only invoked inside the lambda that is passed on, so building the
     * text is left to the logging service. With Level.NONE it is never invoked.
     */
    fun log(logLevel: Level, message: () -> String) {
        when (logLevel) {
            Level.DEBUG -> XMediatorLogger.debug(category(adType)) {
                formatDebugMessage(message)
            }
            Level.INFO -> XMediatorLogger.info(category(adType)) {
                formatInfoMessage(message)
            }
            Level.WARN -> XMediatorLogger.warning(category(adType)) {
                formatWarningMessage(message)
            }
            Level.ERROR -> XMediatorLogger.error(category(adType)) {
                formatErrorMessage(message)
            }
            Level.NONE -> {
                // Do nothing
            }
        }
    }

    companion object {
        /**
         * This when has no else branch, so adding an AdType value will not compile until it gets a
         * branch here.
         */
        fun category(type: AdType): Category = when (type) {
            AdType.BANNER -> Category.banner
            AdType.INTERSTITIAL -> Category.interstitial
            AdType.REWARDED -> Category.rewarded
            AdType.APP_OPEN -> Category.appOpen
            AdType.NATIVE -> Category.native
        }
    }

    private fun formatDebugMessage(message: () -> String): String {
        // With uuid "a1", placement "p9" and message "shown", the text is "uuid:(a1) pid:(p9)
        // shown".
        return "uuid:($uuid) pid:($placementId) ${message()}"
    }

    private fun formatInfoMessage(message: () -> String): String {
        return "uuid:($uuid) pid:($placementId) ${message()}"
    }

    private fun formatWarningMessage(message: () -> String): String {
        return "uuid:($uuid) pid:($placementId) ${message()}"
    }

    private fun formatErrorMessage(message: () -> String): String {
        return "uuid:($uuid) pid:($placementId) ${message()}"
    }
}
