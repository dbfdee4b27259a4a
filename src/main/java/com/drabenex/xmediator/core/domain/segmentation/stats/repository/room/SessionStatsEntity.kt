package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One session's totals per ad type, summed up into a SessionStatsReportEntity.
 */
@Entity(tableName = "segmentation_session_stats")
internal data class SessionStatsEntity(
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "active_time")
    val activeTime: Long,
    @ColumnInfo(name = "total_time")
    val totalTime: Long,
    @ColumnInfo(name = "ban_imps")
    val bannerImpressions: Int,
    @ColumnInfo(name = "int_imps")
    val interstitialImpressions: Int,
    @ColumnInfo(name = "rew_imps")
    val rewardedImpressions: Int,
    @ColumnInfo(name = "ao_imps")
    val appOpenImpressions: Int,
    @ColumnInfo(name = "nat_imps", defaultValue = "0")
    val nativeImpressions: Int,
    @ColumnInfo(name = "sum_ban_ecpm")
    val sumBannerEcpm: Double,
    @ColumnInfo(name = "sum_int_ecpm")
    val sumInterstitialEcpm: Double,
    @ColumnInfo(name = "sum_rew_ecpm")
    val sumRewardedEcpm: Double,
    @ColumnInfo(name = "sum_ao_ecpm")
    val sumAppOpenEcpm: Double,
    @ColumnInfo(name = "sum_nat_ecpm", defaultValue = "0.0")
    val sumNativeEcpm: Double,
    @ColumnInfo(name = "int_closes")
    val interstitialCloses: Int,
    @ColumnInfo(name = "rew_closes")
    val rewardedCloses: Int,
    @ColumnInfo(name = "ao_closes")
    val appOpenCloses: Int,
    @ColumnInfo(name = "sum_int_duration")
    val sumInterstitialDuration: Long,
    @ColumnInfo(name = "sum_rew_duration")
    val sumRewardedDuration: Long,
    @ColumnInfo(name = "sum_ao_duration")
    val sumAppOpenDuration: Long,
)
