// Stand-in for the SDK core's ShowableFromAdSpace (ad-service core, not in the tree): a full-screen
// adapter that passes the ad space it is shown in on to its network.
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
