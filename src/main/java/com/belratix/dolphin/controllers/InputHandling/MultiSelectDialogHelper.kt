/*
 * Builds the multi-select purchase description from string resources looked up by name. The
 * template depends on the item kind, on whether storage covers the whole selection, and on a
 * singular or plural count. It also shows a notice when storage is empty. A missing activity or
 * resource gives an empty string rather than an error.
 */
package com.belratix.dolphin.controllers.InputHandling

import com.belratix.base.activity.CallCenter
import com.belratix.base.util.ResourceHelper
import com.belratix.dolphin.model.ItemBase

import java.util.Locale

/**
 * Builds the localized texts of the multi-select purchase dialogs.
 */
object MultiSelectDialogHelper {

    fun buildDescription(
        isWall: Boolean,
        count: Int,
        stored: Int,
        needToBuy: Int,
        totalCash: Long,
        totalGems: Long,
    ): String {
        val kind = if (isWall) "multi_wall" else "multi_tile"
        // Cost strings are shared by tiles and walls.
        val cost = when {
            totalCash > 0L && totalGems > 0L ->
                string("multi_tile_cost_both").format(Locale.ENGLISH, totalCash, totalGems)
            totalGems > 0L ->
                string("multi_tile_cost_gems").format(Locale.ENGLISH, totalGems)
            else ->
                string("multi_tile_cost_coins").format(Locale.ENGLISH, totalCash)
        }
        return when {
            // Nothing to buy and stock in storage: for a wall with count 1 and stored 4, the key
            // is multi_wall_buy_desc_storage_only_one, formatted with the count only.
            needToBuy == 0 && stored > 0 -> {
                val key = if (count == 1) {
                    "${kind}_buy_desc_storage_only_one"
                } else {
                    "${kind}_buy_desc_storage_only"
                }
                string(key).format(Locale.ENGLISH, count)
            }
            stored > 0 ->
                string("${kind}_buy_desc_storage").format(
                    Locale.ENGLISH,
                    count,
                    cost,
                    stored,
                )
            else -> {
                val key = if (count == 1) "${kind}_buy_desc_one" else "${kind}_buy_desc"
                string(key).format(Locale.ENGLISH, count, cost)
            }
        }
    }

    fun showNoneInStorage(itemId: Int) {
        val activity = CallCenter.getGameActivity() ?: return
        val item = ItemBase.loadById(itemId) ?: return
        val message = string("multi_none_in_storage").format(Locale.ENGLISH, item.name)
        // The notice is posted to the UI thread, so this method can be called from another thread.
        activity.runOnUiThread { activity.showInfoMessage(message, 0, 3) }
    }

    fun string(key: String): String {
        val activity = CallCenter.getGameActivity() ?: return ""
        val resId = ResourceHelper.getString(key)
        if (resId == 0) {
            return ""
        }
        return activity.getString(resId)
    }
}
