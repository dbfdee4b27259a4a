// Stand-in for the SDK core's AdapterLoadInfoProvider (ad-service core, not in the tree): an adapter
// whose load info can change after the load (another ad took the slot).
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty

interface AdapterLoadInfoProvider {
    /** The load info changed since the last read (Updated), or Unchanged. */
    val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo>
}
