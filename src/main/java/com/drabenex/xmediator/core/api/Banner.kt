package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.getMediationKey
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

fun WaterfallResultExtensions.useImpressionCallback(viewabilityConfigurationService: ViewabilityConfigurationService): Boolean {
    viewabilityConfigurationService.run {
        // Prefer the winner-specific configuration, falling back to the placement-wide one
        val configuration = winner()?.run {
            // The winner's mediation key, ad unit and network name narrow the lookup; with no
            // winner the placement-level configuration is used.
            getConfiguration(
                this@useImpressionCallback.placement,
                getMediationKey(),
                adUnitId(),
                getNetworkName()
            )
        } ?: getConfiguration(this@useImpressionCallback.placement)
        XMediatorLogger.debug(Category.banner) {
            "ViewabilityConfiguration from service $configuration"
        }
        // The result comes from whichever configuration was chosen, never a merge of the two.
        return configuration.impressionCallbackEnabled
    }
}
