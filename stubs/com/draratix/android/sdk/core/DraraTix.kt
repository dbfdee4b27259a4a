// Stand-in for com.draratix.android.sdk.core.DraraTix of the DraraTix SDK, which is not rebuilt
// here. initialize reaches no server: it succeeds, and the callback comes on the main thread after
// the call returns. Consent and age restriction are only kept. Placements exist once initialized.
package com.draratix.android.sdk.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

object DraraTix {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val placements = mutableMapOf<String, Placement>()

    @Volatile
    private var state = DraraTixState.NOT_INITIALIZED

    var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
        private set

    var isAgeRestrictedUser: Boolean = false
        private set

    fun setConsentStatus(status: ConsentStatus) {
        consentStatus = status
    }

    fun setAgeRestrictedUser(ageRestricted: Boolean) {
        isAgeRestrictedUser = ageRestricted
    }

    fun initialize(context: Context, distributorId: String, onInit: (InitResult) -> Unit) {
        if (state == DraraTixState.NOT_INITIALIZED) state = DraraTixState.INITIALIZATION_IN_PROGRESS
        handler.post {
            state = DraraTixState.INITIALIZATION_COMPLETE
            onInit(InitResult(true))
        }
    }

    fun getInitializationState(): DraraTixState = state

    /** The placement of that name, null before the SDK is initialized. */
    @Synchronized
    fun getPlacement(name: String): Placement? =
        if (state != DraraTixState.INITIALIZATION_COMPLETE) null
        else placements.getOrPut(name) { Placement(name, handler) }
}
