/*
 * Room entity for one row of the impressions table, keyed by a string id, with the date column
 * indexed so lookups by date avoid full scans.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "impressions",
    indices = [
        Index(name = "index_impressions_date", value = ["date"]),
    ]
)
internal data class ImpressionEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "session_id", defaultValue = "''")
    val sessionId: String,
    @ColumnInfo(name = "date")
    val date: Long,
    @ColumnInfo(name = "placement_id")
    val placementId: String,
    @ColumnInfo(name = "ad_type")
    val adType: String,
    @ColumnInfo(name = "ecpm")
    val ecpm: Float,
    @ColumnInfo(name = "ad_space")
    val appAdSpace: String?,
    @ColumnInfo(name = "duration")
    val duration: Long?,
)
