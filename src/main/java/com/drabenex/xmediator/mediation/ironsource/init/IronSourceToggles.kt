/*
 * Hook that IronSourceInitializer calls with the parsed params, just before it sets the mediation
 * type.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

internal object IronSourceToggles {
    // Currently applies no toggles.
    fun apply(initParams: IronSourceInitParams) {
    }
}
