/*
 * Identifies one network; vendorId may be null, but id and name may not.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

data class NetworkConsent(
    val id: String,
    val vendorId: Int?,
    val name: String,
)
