// Stand-in for the SDK's consent module (com.drabenex.xmediator.consent, not in the tree): reads the
// IAB consent values a CMP stores in the app's default SharedPreferences (TCF v2 TC string, vendor
// consents and gdprApplies, Google's Additional Consent string, the US Privacy string), as
// ConsentUtils exposes them.
package com.drabenex.xmediator.consent

import android.content.Context
import android.content.SharedPreferences

class Consent(private val prefs: SharedPreferences) {

    constructor(context: Context) : this(
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    )

    /** One stored value, read at each get. */
    inner class StoredString(private val key: String) {
        fun get(): String? = prefs.getString(key, null)
    }

    inner class Storage {
        val tcString = StoredString("IABTCF_TCString")
        val acString = StoredString("IABTCF_AddtlConsent")
        val usPrivacyString = StoredString("IABUSPrivacy_String")
        internal val vendorConsents = StoredString("IABTCF_VendorConsents")
    }

    val storage = Storage()

    /** IABTCF_gdprApplies: 1 applies, 0 does not, -1 unknown. */
    val gdprApplies: Int
        get() = prefs.getInt("IABTCF_gdprApplies", -1)

    /** Vendor N's consent is the N-th character of IABTCF_VendorConsents; null when absent. */
    fun hasTcConsent(vendorId: Int): Boolean? {
        val consents = storage.vendorConsents.get() ?: return null
        return consents.getOrNull(vendorId - 1)?.let { it == '1' } ?: false
    }

    /** The AC string is "version~id.id.id~..."; the second part lists the consented Google ATP ids. */
    fun hasAcConsent(vendorId: Int): Boolean? {
        val parts = storage.acString.get()?.split("~") ?: return null
        val ids = parts.getOrNull(1) ?: return false
        return ids.split(".").any { it == vendorId.toString() }
    }
}
