/*
 * Exposes the networks consent status stream from NetworksConsentService unchanged, as a use case
 * the privacy view collects.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import kotlinx.coroutines.flow.Flow

class GetNetworksConsent(private val networksConsentService: NetworksConsentService) {

    fun execute(): Flow<NetworksConsent> = networksConsentService.getNetworksStatus()
}
