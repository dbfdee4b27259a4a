/*
 * Holds one aggregated row of session statistics as flat columns and turns it into the domain
 * SessionStatsReport. The session count and both times are copied as they are. The per-ad-type
 * columns are grouped into a map with one AdTypeStats entry for every AdType. Banner and native
 * have no close or duration columns, so those fields are null for them rather than zero.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport.AdTypeStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class SessionStatsReportEntity(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val bannerImpressions: Int,
    val interstitialImpressions: Int,
    val rewardedImpressions: Int,
    val appOpenImpressions: Int,
    val nativeImpressions: Int,
    val sumBannerEcpm: Double,
    val sumInterstitialEcpm: Double,
    val sumRewardedEcpm: Double,
    val sumAppOpenEcpm: Double,
    val sumNativeEcpm: Double,
    val interstitialCloses: Int,
    val rewardedCloses: Int,
    val appOpenCloses: Int,
    val sumInterstitialDuration: Long,
    val sumRewardedDuration: Long,
    val sumAppOpenDuration: Long,
) {
    fun toSessionStatsReport(): SessionStatsReport = SessionStatsReport(
        sessionCount = sessionCount,
        activeTime = activeTime,
        totalTime = totalTime,
        adTypeStats = createAdTypeStats(),
    )

    /**
     * associateWith over AdType.entries gives one key for every enum constant. Because the when
     * below has no else branch, adding an AdType constant stops the build until that type gets its
     * own branch.
     */
    private fun createAdTypeStats(): Map<AdType, AdTypeStats> = AdType.entries.associateWith { adTypeStatsFor(it) }

    private fun adTypeStatsFor(adType: AdType): AdTypeStats =
        when (adType) {
            // sumEcpm is a total, not an average: three impressions at 1.5 eCPM give 4.5 here. A
            // null totalCloses marks closes as not tracked for this type, unlike 0, which means
            // tracked with none seen.
            AdType.BANNER -> AdTypeStats(
                impressions = bannerImpressions,
                sumEcpm = sumBannerEcpm,
                totalCloses = null,
                sumDurationMs = null,
            )

            // Each full-screen type maps its own close count and summed duration; the field name
            // marks that duration in milliseconds.
            AdType.INTERSTITIAL -> AdTypeStats(
                impressions = interstitialImpressions,
                sumEcpm = sumInterstitialEcpm,
                totalCloses = interstitialCloses,
                sumDurationMs = sumInterstitialDuration,
            )

            AdType.REWARDED -> AdTypeStats(
                impressions = rewardedImpressions,
                sumEcpm = sumRewardedEcpm,
                totalCloses = rewardedCloses,
                sumDurationMs = sumRewardedDuration,
            )

            AdType.APP_OPEN -> AdTypeStats(
                impressions = appOpenImpressions,
                sumEcpm = sumAppOpenEcpm,
                totalCloses = appOpenCloses,
                sumDurationMs = sumAppOpenDuration,
            )

            // Native has impression and eCPM columns but no close or duration columns, so it keeps
            // null in those fields like banner.
            AdType.NATIVE -> AdTypeStats(
                impressions = nativeImpressions,
                sumEcpm = sumNativeEcpm,
                totalCloses = null,
                sumDurationMs = null,
            )
        }
}
