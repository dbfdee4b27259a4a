/*
 * Keeps a process-wide set of string feature toggles in two thread-safe sets. setToggles fills the
 * remote set and setInternalToggles fills the internal set, and each call replaces that set's
 * whole contents. Every flag property is a getter that calls isEnabled on each read, so the answer
 * follows the latest contents of both sets with no caching, and a toggle in either set counts.
 * Most names ending in "_disabled" are negated, so those features are on while the toggle is
 * absent; the others are off until their toggle appears. Toggles prefixed remote_level_ and
 * remote_category_ are also parsed into a logger category-to-level map by extractLoggerCategories.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet

@Suppress("TooManyFunctions")
internal object XMediatorToggles {

    /**
     * Replaced as a whole by setToggles; ConcurrentSkipListSet lets readers and the writer touch
     * it from different threads without extra locking.
     */
    private val remoteToggles = ConcurrentSkipListSet<String>()
    /**
     * Replaced as a whole by setInternalToggles; isEnabled checks the union, so an entry here
     * cannot cancel a remote one, and an entry in either set switches the toggle on.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    internal val isTpiInitializerEnabled get() = isEnabled("tpi_initializer")
    internal val isTpiMmpServiceEnabled get() = isEnabled("tpi_mmp_service")
    internal val isTpiMmpTrackAttributionEnabled get() = isEnabled("tpi_mmp_track_attribution")
    internal val isLoggerRemoteConfigurationHardcodeEnabled get() = isEnabled("logger_remote_configuration_hardcode")
    internal val isLoggerLocalConfigurationHardcodeEnabled get() = isEnabled("logger_local_configuration_hardcode")
    /**
     * The logger stays on while the app is disabled if "app_disabled_ignored_by_logger" is also
     * present.
     */
    internal val isLoggerEnabled get() = isAppEnabled || isEnabled("app_disabled_ignored_by_logger")
    internal val isRemoteLoggerV2Enabled get() = isEnabled("remote_logger_v2")
    /**
     * Negated: retries stay on unless the "_disabled" toggle is present.
     */
    internal val isSendReportsRetryEnabled get() = !isEnabled("xmediator_send_error_reports_retry_disabled")
    /**
     * Scans both sets through all, not only remote ones; for example "remote_level_debug" becomes
     * "debug" and goes to Level.fromStringOrNull, and any name it returns null for is dropped.
     */
    private val remoteLevels get() = all.asSequence().filter(::isRemoteLevelToggle).map(::extractRemoteLevelName).mapNotNull(::parseLevel)
    /**
     * For example "remote_category_network" becomes Category("NETWORK"); the sequence is lazy and
     * rebuilt on every access.
     */
    private val remoteCategories get() = all.asSequence().filter(::isRemoteCategoryToggle).map(::extractRemoteCategoryName).map(CategoryMapper)
    /**
     * Builds a new set on each read, holding remote entries and then internal ones, with entries
     * found in both sets kept once; it is a snapshot and does not follow later changes.
     */
    internal val all get() = remoteToggles + internalToggles

    private fun isRemoteLevelToggle(it: String) = it.startsWith("remote_level_")
    private fun extractRemoteLevelName(it: String) = it.removePrefix("remote_level_")
    private fun parseLevel(it: String) = Level.fromStringOrNull(it)

    private fun isRemoteCategoryToggle(it: String) = it.startsWith("remote_category_")
    private fun extractRemoteCategoryName(it: String) = it.removePrefix("remote_category_")

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        remoteToggles.clear()
        remoteToggles.addAll(toggles)
    }

    /**
     * Needs an exact, case-sensitive match of the whole string.
     */
    internal fun isEnabled(toggle: String) = remoteToggles.contains(toggle) || internalToggles.contains(toggle)

    internal val isAppDisabled get() = isEnabled("app_disabled")
    internal val isAppEnabled get() = !isAppDisabled
    internal val isConsentGppStringEnabled get() = !isEnabled("consent_gpp_string_disabled")
    internal val isCleanWaterfallCacheEnabled get() = !isEnabled("xmediator_is_clean_waterfall_cache_disabled")
    internal val isAppEventTrackerEnabled get() = !isEnabled("app_event_tracker_disabled")
    internal val isBehavioralStatsReportEnabled get() = !isEnabled("behavioral_stats_report_disabled")
    internal val isLastSessionStatsEnabled get() = isEnabled("last_sessions_stats")
    internal val isSegmentationSessionStatsEnabled get() = !isEnabled("segmentation_session_stats_disabled")
    internal val isCircuitBreakerEnabled get() = !isEnabled("xmediator_is_circuit_breaker_disabled")
    internal val isApplicationErrorTrackingEnabled get() = !isEnabled("xmediator_is_application_error_tracking_disabled")
    internal val isPurchasesNotificationEnabled get() = !isEnabled("purchases_notify_to_api_disabled")
    /**
     * Also needs purchase notification itself, so "purchases_notify_to_api_disabled" turns both
     * off.
     */
    internal val isPurchasesNotifyUnconvertedEnabled get() = !isEnabled("purchases_notify_unconverted_disabled") && isPurchasesNotificationEnabled
    /**
     * Off whenever "app_disabled" is present, whatever the segmentation toggle says.
     */
    internal val isPurchasesSegmentationEnabled get() = isAppEnabled && !isEnabled("purchases_segmentation_disabled")
    internal val isApplicationExitTrackingEnabled get() = isEnabled("xmediator_application_exit_tracking_enabled")
    internal val isApplicationExitTrackingUserExitReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_user_reasons")
    internal val isApplicationExitTrackingSystemExitReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_system_reasons")
    internal val isApplicationExitTrackingCrashReasonsEnabled get() = isEnabled("xmediator_application_exit_tracking_crash_reasons")
    internal val isRequestBodyCompressionEnabled get() = !isEnabled("request_body_compression_disabled")
    internal val isUseSettingsPlacementsEnabled get() = !isEnabled("use_settings_placements_disabled")
    internal val isCappingEnabled get() = !isEnabled("capping_disabled")
    internal val isCappingCheckIdleToLoaded get() = !isEnabled("capping_check_idle_to_loaded_disabled")
    internal val isAdExpirationBannerEnabled get() = isEnabled("ad_expiration_banner")
    internal val isAdExpirationReloadCheckFlagEnabled get() = !isEnabled("ad_expiration_check_reload_flag_disabled")
    internal val isAdReportedExpirationEnabled get() = !isEnabled("ad_reported_expiration_disabled")
    internal val isAdQualityEnabled get() = !isEnabled("ad_quality_service_disabled")
    internal val isAdExpirationEventEnabled get() = isEnabled("ad_expiration_event")
    internal val isNativeAdsForceRefreshOnPresentEnabled get() = !isEnabled("native_ads_force_refresh_on_present_disabled")
    internal val isNativeAdsForceRefreshAwaitImpressionEnabled get() = !isEnabled("native_ads_force_refresh_await_impression_disabled")
    internal val isPurchaseTransactionIdEnabled get() = !isEnabled("purchase_transaction_id_disabled")
    internal val isFullscreenEventDetector get() = isEnabled("fullscreen_event_detector")
    internal val isFullscreenEventDetectorOnlyTrack get() = isEnabled("fullscreen_event_detector_only_track")
    internal val isAdRepositoryForceBannerSizePhoneEnabled get() = isEnabled("ad_repository_force_banner_size_phone")
    internal val isImpressionDbCleanupEnabled get() = !isEnabled("impression_db_cleanup_disabled")
    internal val isImpressionDatabaseEventsEnabled get() = !isEnabled("impression_db_events_disabled")
    internal val isInstanceCachingEnabled get() = !isEnabled("instance_caching_disabled")
    /**
     * Needs instance caching itself, so "instance_caching_disabled" also turns this off.
     */
    internal val isInstanceCachingAlreadyLoadedEnabled get() = !isEnabled("instance_caching_already_loaded_disabled") && isInstanceCachingEnabled
    internal val isInstanceCachingX3MOnlyEnabled get() = !isEnabled("instance_caching_x3m_only_disabled")
    internal val isInstanceSoftTimeoutEnabled get() = !isEnabled("instance_soft_timeout_disabled")
    internal val isMetaViaAdMobDebugEnabled get() = isEnabled("xmediator_is_meta_via_admob_debug_enabled")
    internal val isCleanSavedIsChildDirectedEnabled get() = isEnabled("xmediator_clean_saved_is_child_directed_enabled")
    internal val isConsentInformationEnabled get() = !isEnabled("xmediator_consent_information_disabled")
    /**
     * Like isLoggerEnabled: the CMP stays on while the app is disabled if
     * "app_disabled_ignored_by_cmp" is present.
     */
    internal val isCMPEnabled get() = isAppEnabled || isEnabled("app_disabled_ignored_by_cmp")
    internal val isCMPConsentStringEnabled get() = !isEnabled("xmediator_consent_strings_disabled")
    internal val isNetworkAutorefreshConfigurationEnabled get() = !isEnabled("network_autorefresh_configuration_disabled")
    internal val isAdaptiveBannerAdmobV2Enabled get() = isEnabled("adaptive_banner_admob_v2")
    internal val isBannerAdSpaceRealTimeUpdateEnabled get() = isEnabled("banner_ad_space_real_time_update")
    internal val isAdMobAdaptiveBannerEnabled get() = !isEnabled("adaptive_banner_admob_disabled")
    internal val isAppLovinAdaptiveBannerEnabled get() = isEnabled("adaptive_banner_applovin")
    internal val isLogMessageDeduplicatorEnabled get() = !isEnabled("log_message_deduplicator_disabled")
    internal val isLogMessageDeduplicatorStatusEnabled get() = isEnabled("log_message_deduplicator_status")
    internal val isResendLoadCallbackEnabled get() = !isEnabled("resend_load_callback_disabled")
    internal val isIgnoreReportedEcpmZeroEnabled get() = !isEnabled("ignore_reported_ecpm_zero_disabled")
    internal val isDebuggerSuiteEnabled get() = !isEnabled("xmediator_debugger_suite_disabled")
    internal val isDebuggerSuiteShakeDetectionEnabled get() = !isEnabled("xmediator_debugger_suite_shake_detection_disabled")
    internal val isAllowBannerReloadingEnabled get() = !isEnabled("xmediator_allow_banner_ads_reloading_disabled")
    /**
     * Needs both "fullscreen_ads_manual_reloading" and "fullscreen_bypass_state_machine". Reading
     * fullscreenByPassStateMachine, declared lower down, works because it is a getter evaluated on
     * each call.
     */
    internal val isFullscreenAdsManualReloadingEnabled get() = isEnabled("fullscreen_ads_manual_reloading") && fullscreenByPassStateMachine
    internal val isBannerManualLoadForceAutorefreshEnabled get() = isEnabled("banner_manual_load_force_autorefresh")
    internal val isBannerMinimumDurationEnabled get() = isEnabled("banner_minimum_duration_enabled")
    internal val isPopulateExtrasEnabled get() = isEnabled("xmediator_populate_extras_enabled")
    internal val isIAFV2ExtrasEnabled get() = !isEnabled("iaf_v2_extras_disabled")
    internal val useTopActivity get() = !isEnabled("context_use_top_activity_disabled")
    internal val isIafV2BackgroundEnabled get() = !isEnabled("iaf_v2_background_disabled")
    internal val isIafDelayBetweenAdsEnabled get() = !isEnabled("iaf_v2_delay_between_ads_disabled")
    internal val isTrackCreativeTypeEnabled get() = isEnabled("track_creative_type")
    internal val isAdOpportunityEventTrackerEnabled get() = !isEnabled("ad_opportunity_event_tracker_disabled")
    internal val isFullscreenImpressionEventSync get() = !isEnabled("fullscreen_impression_event_sync_disabled")
    internal val useLegacyAdOpportunityTracking get() = isEnabled("use_legacy_ad_opportunity_tracking")
    internal val waterfallExtraTime get() = isEnabled("waterfall_extra_time")
    internal val isAdapterLoadInfoProviderEnabled get() = !isEnabled("adapter_load_info_provider_disabled")
    internal val fullscreenCreativeDetector get() = isEnabled("fullscreen_creative_detector")
    internal val fullscreenCreativeDetectorJson get() = isEnabled("fullscreen_creative_detector_json")
    internal val fullscreenCreativeDetectorWebView get() = isEnabled("fullscreen_creative_detector_webview")
    internal val isRemoteLoggingDisabled get() = isEnabled("xmediator_remote_logging_disabled")
    internal val sendUserCustomPropertiesToAdapters get() = isEnabled("send_user_custom_properties_to_adapters")
    internal val bannerImpressionErrorEnabled get() = !isEnabled("banner_impression_error_disabled")
    internal val hostSwitchingEnabled get() = !isEnabled("host_switching_disabled")
    internal val excludeUnknownHostExceptionEnabled get() = isEnabled("exclude_unknown_host")
    internal val debuggingSuiteDeveloperSettings get() = isEnabled("debugging_suite_developer_settings")
    internal val isDebuggingSuiteEventViewerEnabled get() = !isEnabled("debugging_suite_event_viewer_disabled")
    internal val trackRealAdTypeEnabled get() = isEnabled("track_real_ad_type_enabled")
    internal val isFullscreenShowTimeoutDestroyEnabled get() = !isEnabled("fullscreen_show_timeout_destroy_disabled")
    internal val reportedEcpmOverride get() = !isEnabled("reported_ecpm_override_disabled")
    internal val softTimeoutFailureUpdatesLatency get() = !isEnabled("soft_timeout_failure_updates_latency_disabled")
    internal val simplifiedNoReadyCheckOnShow get() = !isEnabled("simplified_no_ready_on_show_disabled")
    /**
     * Needs the debugger suite to be on, so "xmediator_debugger_suite_disabled" also turns live
     * testing off.
     */
    internal val liveTestingEnabled get() = !isEnabled("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled
    internal val bannerNetworkMissingImpression get() = isEnabled("banner_network_missing_impression")
    internal val adaptiveBannerDelegatedSize get() = isEnabled("adaptive_banner_delegated_size")

    // Maps every remote category toggle to the highest remote level; empty when no level (or NONE) is set.
    internal fun extractLoggerCategories(): Map<Category, Level> {
        // LevelComparator picks the level with the greatest verbosity, and with no parsable level
        // toggle the result is NONE. For example, with "remote_level_a" and "remote_level_b" both
        // parsed, the one with higher verbosity wins; on a tie, maxWithOrNull keeps the first one
        // in iteration order.
        val level = remoteLevels.maxWithOrNull(LevelComparator) ?: Level.NONE

        return if (level == Level.NONE) {
            emptyMap()
        } else {
            // Every category gets the same single level. For example, "remote_category_ads" and
            // "remote_category_init" become {ADS: level, INIT: level}. With a level set but no
            // category toggles, the map is still empty.
            val categories = remoteCategories.associateWith { level }
            categories
        }
    }

    /**
     * Orders levels by verbosity alone, so two levels with equal verbosity compare as equal.
     */
    private object LevelComparator : Comparator<Level> {
        override fun compare(a: Level, b: Level) = compareValues(a.verbosity, b.verbosity)
    }

    private object CategoryMapper : (String) -> Category {
        /**
         * Locale.ENGLISH keeps the upper-casing independent of the device locale; under a Turkish
         * locale, "i" would otherwise become a dotted capital I.
         */
        override fun invoke(it: String) = Category(it.uppercase(Locale.ENGLISH))
    }

    /**
     * A null name returns false even when "autorefresh_all_networks_sdk_enabled" is present.
     * Otherwise the all-networks toggle wins for any name. If it is absent, the name is
     * lower-cased in English, so "AdMob" is checked as "autorefresh_admob_sdk_enabled".
     */
    fun autorefreshNetworkSdkEnabled(networkName: String?): Boolean {
        if (networkName == null) return false
        val network = networkName.lowercase(Locale.ENGLISH)
        return isEnabled("autorefresh_all_networks_sdk_enabled") ||
                isEnabled("autorefresh_${network}_sdk_enabled")
    }

    /**
     * Has the same clear-then-add replacement and the same brief empty window as setToggles, and
     * it is independent of the remote set.
     */
    internal fun setInternalToggles(toggles: Set<String>) {
        internalToggles.clear()
        internalToggles.addAll(toggles)
    }

    internal val adaptiveBannerEnabled get() = !isEnabled("adaptive_banner_disabled")
    internal val forceTestDevice get() = isEnabled("xmediator_force_test_device")
    /**
     * Also gates isFullscreenAdsManualReloadingEnabled above.
     */
    internal val fullscreenByPassStateMachine get() = isEnabled("fullscreen_bypass_state_machine")
    internal val initCallbackWaitsForAdapters get() = isEnabled("init_callback_waits_for_adapters")
    internal val bannerRequestCancellingFixEnabled get() = !isEnabled("xmediator_banner_request_cancelling_fix_disabled")
    internal val adapterInitTimeout get() = !isEnabled("adapter_init_timeout_disabled")
    internal val carrierInfoEnabled get() = !isEnabled("carrier_info_disabled")
    internal val detectStrictModeViolationsEnabled get() = isEnabled("xmediator_detect_strict_mode_violations_enabled")
    internal val nativeRequestLayout get() = !isEnabled("native_request_layout_disabled")
    /**
     * Not negated, despite the name: it is true only while "client_session_reset_disabled" is
     * present.
     */
    internal val clientSessionResetDisabled get() = isEnabled("client_session_reset_disabled")
    internal val gdprAppliesByEconomicAreaEnabled get() = !isEnabled("gdprapplies_by_economicarea_disabled")
    internal val hasConsentByHasUserConsentEnabled get() = !isEnabled("hasconsent_by_hasuserconsent_disabled")
    internal val mediationNameMappingsCacheEnabled get() = !isEnabled("mediation_name_mappings_cache_disabled")
    internal val viewabilityEarlyFullKeysMatch get() = isEnabled("viewability_early_full_keys_match")
    internal val viewabilityTransparencyRestrictiveEnabled get() = isEnabled("banner_viewability_restrictive_transparency")
    /**
     * Not negated: it is true while its "_disabled" toggle is present, and the same holds for
     * viewabilityObstructionDisabled below.
     */
    internal val viewabilityTransparencyDisabled get() = isEnabled("banner_viewability_transparency_disabled")
    internal val viewabilityObstructionDisabled get() = isEnabled("banner_viewability_obstructed_disabled")
    internal val viewabilityWindowFocusEnabled get() = isEnabled("viewability_window_focus")
    internal val filterSkippedClientBids get() = !isEnabled("filter_skipped_client_bids_disabled")
    internal val nativeSharesBannerImpressionDbSettings get() = isEnabled("native_shares_banner_impression_db_settings")
    internal val adapterVersionsEnabled get() = !isEnabled("xmediator_adapter_versions_disabled")
    internal val fullscreenCheckAdapterIsReady get() = isEnabled("fullscreen_check_adapter_is_ready")
    internal val adRepositoryResetRetryOnClose get() = isEnabled("ad_repository_reset_retry_on_close")
    internal val fullscreenDetectorValidateActivity get() = !isEnabled("fullscreen_detector_validate_activity_disabled")
    internal val fullscreenRelaxedStateMachineEnabled get() = isEnabled("xmediator_fullscreen_relaxed_state_machine_enabled")
    internal val closeDelay get() = !isEnabled("close_delay_disabled")
    internal val batchNotificationsEnabled get() = !isEnabled("batch_notifications_disabled")
    internal val trackingErrorEnabled get() = !isEnabled("tracking_error_disabled")
    internal val clearTimeControlCallbackOnCancel get() = !isEnabled("clear_timeout_control_callback_disabled")
    internal val initErrorTrackingEnabled get() = !isEnabled("init_error_tracking_disabled")
    internal val retryTimeSupplierSingleIncrementEnabled get() = isEnabled("retry_time_supplier_single_increment_enabled")
    internal val devicePropertiesEnabled get() = !isEnabled("xmediator_device_properties_tracking_disabled")
    internal val bannerAppBidderSizeEnabled get() = !isEnabled("xmediator_banner_app_bidder_size_disabled")
    /**
     * Not negated: it is true while "xmediator_banner_exponential_backoff_disabled" is present,
     * and false by default.
     */
    internal val bannerExponentialBackoffDisabled get() = isEnabled("xmediator_banner_exponential_backoff_disabled")
}
