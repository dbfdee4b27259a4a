// Stand-in for the Moloco SDK's privacy settings (com.moloco.sdk:moloco-sdk), which is not rebuilt
// here: keeps the settings the app passes.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    private var privacySettings: PrivacySettings = PrivacySettings()

    @JvmStatic
    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
    }

    data class PrivacySettings(
        val isAgeRestrictedUser: Boolean? = null,
        val hasGDPRConsent: Boolean? = null,
        val doNotSell: Boolean? = null,
    )
}
