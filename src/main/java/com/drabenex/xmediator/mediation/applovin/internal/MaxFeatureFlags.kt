package com.drabenex.xmediator.mediation.applovin.internal

/**
 * Behaviour switches of the MAX adapters, rewritten from the network params on every initialize
 * and isInitialized.
 */
object MaxFeatureFlags {
    @Volatile var creativeJsonEnabled = false
    @Volatile var logHtmlEnabled = true
    @Volatile var logJsonEnabled = true
    @Volatile var schedulePollEnabled = false
    @Volatile var skipDuplicateInjectEnabled = true
    @Volatile var fixBannerDestroyEnabled = true
    @Volatile var eventParamsAsString = false
    @Volatile var invalidAdValidationEnabled = true
}
