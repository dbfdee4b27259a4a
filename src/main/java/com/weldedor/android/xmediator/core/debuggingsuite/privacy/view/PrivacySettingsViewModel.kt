/*
 * Holds the privacy screen's state. Construction starts two coroutines that copy GetConsent and
 * GetNetworksConsent emissions into state flows, which observers read through consent and
 * networksConsent. Both states start as not-available values, so readers see something before the
 * first emission. Collector failures are logged, not rethrown, and onCleared must be called to
 * stop collecting.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PrivacySettingsViewModel(
    private val getConsent: GetConsent,
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(SupervisorJob() + AppDispatchers().main)
) {
    /**
     * Catches uncaught failures from the collectors launched below and logs them as a warning
     * under the debugging suite category.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        XMediatorLogger.warning(Category.getDebuggingSuite()) {
            "PrivacySettingsViewModel: ${exception.message} - ${exception.cause}"
        }
    }

    private val consentState = MutableStateFlow<Consent>(Consent.notAvailable())
    val consent: Flow<Consent> = consentState

    private val networksConsentState = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = networksConsentState

    init {
        viewModelScope.launch(exceptionHandler) {
            getConsent.execute().collect {
                consentState.value = it
            }
        }
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect {
                networksConsentState.value = it
            }
        }
    }

    /**
     * Cancels the whole scope, stopping both collectors; a cancelled scope cannot launch again,
     * and an injected scope loses any other work too.
     */
    fun onCleared() {
        viewModelScope.cancel()
    }
}
