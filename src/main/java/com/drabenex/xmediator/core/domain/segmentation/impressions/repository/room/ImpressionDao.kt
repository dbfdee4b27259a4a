/*
 * Room DAO declaring no methods, so it offers no queries or writes.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room

import androidx.room.Dao

@Dao
internal interface ImpressionDao
