package com.drabenex.xmediator.mediation.applovin.internal

/**
 * Behaviour switches of the MAX adapters, rewritten from the network params on every initialize
 * and isInitialized.
 */
object MaxFeatureFlags {
    /**
     * Volatile, so a switch written on one thread is seen by reads on any other.
     */
    @Volatile var creativeJsonEnabled = false
    @Volatile var logHtmlEnabled = true
    @Volatile var logJsonEnabled = true
    @Volatile var schedulePollEnabled = false
    @Volatile var skipDuplicateInjectEnabled = true
    @Volatile var fixBannerDestroyEnabled = true
    @Volatile var eventParamsAsString = false
    @Volatile var invalidAdValidationEnabled = true

    // The names the MAX network sets the same switches by.
    var maxCreativeJson by this::creativeJsonEnabled
    /**
     * Each alias reads and writes the same field as the property it delegates to, so setting
     * either name changes both.
     */
    var maxLogHtmlEnabled by this::logHtmlEnabled
    var maxLogJsonEnabled by this::logJsonEnabled
    var maxSchedulePollEnabled by this::schedulePollEnabled
    var maxSkipDuplicateInject by this::skipDuplicateInjectEnabled
    var maxFixBannerDestroy by this::fixBannerDestroyEnabled
    var maxEventParamsAsString by this::eventParamsAsString
    var maxInvalidAdValidation by this::invalidAdValidationEnabled
}
