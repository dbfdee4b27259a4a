package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.consent.Consent
import com.drabenex.xmediator.core.di.DependencyContainer

/**
 * Read-only view of consent data, exposed as static members for Java callers.
 */
object ConsentUtils {
    /**
     * Resolved once when this object is first used; later reads go to its storage each time, so
     * values reflect what is stored at call time.
     */
    private val consent = DependencyContainer.consent.value

    /**
     * The AC string, or null if absent.
     */
    @JvmStatic
    val acString: String?
        get() = consent.storage.acString.get()

    /**
     * Checks the consent for a particular adNetwork vendor Id from the AC string.
     *
     * @param vendorId vendor id from Google's ad partner network
     * @return whether if the consent for the param is allowed (true) disallowed(false) and absent(null)
     */
    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? = consent.hasAcConsent(vendorId)

    /**
     * returns whether or not GDPR applies
     */
    @JvmStatic
    val gdprApplies: Int
        get() = consent.gdprApplies

    /**
     * TCF (Transparency & Consent Framework) string, or null if absent.
     */
    @JvmStatic
    val tcString: String?
        get() = consent.storage.tcString.get()

    /**
     * Checks the consent for a particular IAB vendor Id from the TCF string (Transparency & Consent Framework string.)
     *
     * @param vendorId vendor id from IAB's network
     * @return whether if the consent for the param is allowed (true) disallowed (false) and absent (null)
     */
    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? = consent.hasTcConsent(vendorId)

    /**
     * The USP string - Consent String of the IAB United States Privacy / Transparency Framework, or null if absent.
     */
    @JvmStatic
    val usPrivacyString: String? get() = consent.storage.usPrivacyString.get()
}
