// Stand-in for the debugging suite's NetworksConsent (debuggingsuite/privacy/domain, not in the
// tree): the networks grouped by the consent the CMP stored for their vendor ids. Built under the
// names NetworksConsentService uses; read under the names the CMP vendors screen uses.
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val acceptedByTCF: List<NetworkConsent>,
        val acceptedByAC: List<NetworkConsent>,
        val deniedByTCF: List<NetworkConsent>,
        val deniedByAC: List<NetworkConsent>,
        val noStatus: List<NetworkConsent>,
    ) : NetworksConsent() {
        val tcfGrantedNetworks get() = acceptedByTCF
        val acGrantedNetworks get() = acceptedByAC
        val tcfNotGrantedNetworks get() = deniedByTCF
        val acNotGrantedNetworks get() = deniedByAC
        val unavailableNetworks get() = noStatus
    }
}
