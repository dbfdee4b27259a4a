// Stand-in for the SDK's ConsentResolver (com.drabenex.xmediator.consent.domain, not in the tree):
// the IAB consent values a CMP stored in the app's default SharedPreferences (TCF v2, Google's
// Additional Consent, US Privacy, GPP), read through the consent module's Consent stand-in.
package com.drabenex.xmediator.consent.domain

import android.content.Context
import com.drabenex.xmediator.consent.Consent

class ConsentResolver(context: Context) {
    private val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    private val consent = Consent(prefs)

    val gdprApplies: Int get() = consent.gdprApplies
    val tcString: String? get() = consent.storage.tcString.get()
    val acString: String? get() = consent.storage.acString.get()
    val usPrivacyString: String? get() = consent.storage.usPrivacyString.get()
    val gppString: String? get() = prefs.getString("IABGPP_HDR_GppString", null)
    val gppSectionId: String? get() = prefs.getString("IABGPP_GppSID", null)

    /** Whether the TCF vendor consents grant vendorId; null when no CMP stored them. */
    fun tcfConsentFor(vendorId: Int): Boolean? = consent.hasTcConsent(vendorId)

    /** Whether the Additional Consent string lists vendorId; null when no CMP stored one. */
    fun acConsentFor(vendorId: Int): Boolean? = consent.hasAcConsent(vendorId)
}
