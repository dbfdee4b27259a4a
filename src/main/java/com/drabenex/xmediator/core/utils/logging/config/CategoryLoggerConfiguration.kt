package com.drabenex.xmediator.core.utils.logging.config

import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * A category's own level overrides ANY, even when stricter or NONE; a category with neither entry
 * is never allowed.
 */
internal class CategoryLoggerConfiguration(
    private val categories: Map<Category, Level>
) : LoggerConfiguration {

    override fun allows(category: Category, level: Level): Boolean {
        val levelFromCategory = categories[category]
        return if (levelFromCategory == null) {
            // no match, just validate against any,
            // if there is no any, means that this category should be ignored
            categories[anyCategory]?.let { level >= it } == true
        } else {
            // if level == none, category should be ignored
            levelFromCategory != Level.NONE && level >= levelFromCategory
        }
    }

    companion object {
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        internal val anyCategory = Category("ANY")
    }
}
