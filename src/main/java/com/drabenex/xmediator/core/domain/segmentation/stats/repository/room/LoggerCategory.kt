package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Category of the session stats database's create, open and migration lines.
 */
private val sessionStatsDatabaseCategory = Category("SESSION-STATS-DATABASE")

/**
 * An extension on Category's companion, so callers write Category.sessionStatsDatabase.
 */
internal val Category.Companion.sessionStatsDatabase: Category
    get() = sessionStatsDatabaseCategory
