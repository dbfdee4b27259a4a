/*
 * Holds the shared, reassignable mediation information that the rewarded adapter passes to Moloco
 * when it creates ads.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.moloco.sdk.publisher.MediationInfo

internal object MolocoAdapter {

    var mediationInfo: MediationInfo = MediationInfo("WeldeDor")
}
