package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored mediation configuration, kept as the JSON the server sent.
 */
@Entity(tableName = "mediation")
internal data class MediationEntity(
    @PrimaryKey
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "configuration")
    val configuration: String,
)
