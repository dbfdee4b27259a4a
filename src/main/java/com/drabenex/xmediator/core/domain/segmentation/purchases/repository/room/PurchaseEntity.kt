/*
 * Room row of the purchases table, keyed by a string id. Each row holds the session id, a date as
 * a Long, and the amount and currency. USD amount, SKU and name are optional.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The named index on date serves queries that filter or sort by date.
 */
@Entity(
    tableName = "purchases",
    indices = [
        Index(name = "index_purchases_date", value = ["date"]),
    ]
)
/**
 * A second row with an existing id collides on the primary key. What happens then depends on the
 * insert's conflict strategy.
 */
internal data class PurchaseEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "date")
    val date: Long,
    @ColumnInfo(name = "amount")
    val amount: Double,
    @ColumnInfo(name = "currency")
    val currency: String,
    @ColumnInfo(name = "amount_usd")
    val amountUsd: Double?,
    @ColumnInfo(name = "sku")
    val sku: String?,
    @ColumnInfo(name = "name")
    val name: String?,
)
