/*
 * Works out how many copies multi-select may place: no limit when the market offers the item to
 * this player, otherwise the number held in storage, or 0 when none are stored.
 */
package com.belratix.dolphin.controllers.InputHandling

import com.belratix.app.model.BoardManager
import com.belratix.app.model.GameContext
import com.belratix.app.model.Item
import com.belratix.dolphin.model.ItemBase

/**
 * Decides how many items multi-select may place: unlimited when the market sells the item,
 * otherwise as many as are in storage.
 */
object MultiSelectPurchaseGuard {

    fun maxPlaceableCount(itemId: Int): Int {
        val base = ItemBase.loadById(itemId)
        if (marketSellsItem(base)) {
            return Int.MAX_VALUE
        }
        return storedCount(itemId)
    }

    fun storedCount(itemId: Int): Int {
        val stored = GameContext.instance().storedItems
            ?.get(itemId.toString())
        return stored?.count ?: 0
    }

    fun marketSellsItem(item: Item?): Boolean {
        if (item == null || item.isLoot || item.rewardType == 18) {
            return false
        }
        val userInfo = GameContext.instance().userInfo
        // Each check here blocks market sales: a locked item with minLevel 10 at player level 5
        // returns false, so maxPlaceableCount falls back to the stored count.
        if (item.minLevel > userInfo.level && !item.isUnlocked) {
            return false
        }
        if (item.minGroupSize > userInfo.groupSize) {
            return false
        }
        return !BoardManager.instance().hasMaxItems(item)
    }
}
