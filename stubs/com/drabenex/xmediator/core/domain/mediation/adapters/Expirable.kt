// Stand-in for the SDK core's Expirable (ad-service core, not in the tree): an adapter whose loaded ad
// can expire before it is shown; it tells the listener set here.
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

interface Expirable {
    var expirationListener: AdapterExpirationListener?
}
