// Stand-in for com.draratix.android.sdk.consent.ConsentStatus of the DraraTix SDK, which is not
// rebuilt here.
package com.draratix.android.sdk.consent

enum class ConsentStatus { CONSENT_GIVEN, CONSENT_DECLINED, CONSENT_STATUS_UNKNOWN }
