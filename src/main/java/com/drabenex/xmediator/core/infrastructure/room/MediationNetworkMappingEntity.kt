package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored network mapping (MediationNetworkMappingSerializable), networks kept as JSON.
 */
@Entity(tableName = "mediation_network_mapping")
internal data class MediationNetworkMappingEntity(
    @PrimaryKey
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "networks")
    val networks: String,
)
