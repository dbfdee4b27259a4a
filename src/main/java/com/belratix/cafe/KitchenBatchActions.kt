/*
 * Runs prepare or serve across every stove the registry tracks, and reports which of the two steps
 * are possible as a bit mask; each entry point returns 0 at once on a foreign board. The batch
 * loops ask BoardManager whether a cell allows the step before doing it, and count only the cells
 * where the step itself returns true.
 */
package com.belratix.cafe

import com.belratix.app.model.BoardManager
import com.belratix.app.model.GameContext
import com.belratix.base.activity.CallCenter

/**
 * Batch stove operations on the cells tracked by [StoveRegistry]; nothing is done on a foreign board.
 * Availability is computed on demand (not cached).
 */
object KitchenBatchActions {

    /**
     * Bit values combined in the result of availability; 3 means both prepare and serve are
     * possible.
     */
    const val FLAG_PREPARE = 1
    const val FLAG_SERVE = 2

    @JvmStatic
    fun availability(): Int {
        if (GameContext.instance().isCurrentBoardForeign) {
            return 0
        }
        var flags = 0
        val boardManager = BoardManager.instance()
        for (cell in StoveRegistry.stoves()) {
            // A flag that is already set skips its check, and the loop stops once both are set: if
            // the first stove can prepare and the second can serve, flags goes 1 then 3 and no
            // further stoves are checked.
            if (flags and FLAG_PREPARE == 0 && boardManager.canPrepareContractCell(cell)) {
                flags = flags or FLAG_PREPARE
            }
            if (flags and FLAG_SERVE == 0 && boardManager.canHarvestContractCell(cell)) {
                flags = flags or FLAG_SERVE
            }
            if (flags == (FLAG_PREPARE or FLAG_SERVE)) {
                break
            }
        }
        return flags
    }

    @JvmStatic
    fun notifyStoveStateChanged() {
        CallCenter.getGameActivity()?.refreshKitchenBatchButtonsIfHome()
    }

    /** @return number of stoves that actually started preparation */
    @JvmStatic
    fun prepareAllReady(): Int {
        if (GameContext.instance().isCurrentBoardForeign) {
            return 0
        }
        val boardManager = BoardManager.instance()
        var started = 0
        // Iterates over a copy, so registry callbacks that add or remove stoves while cells are
        // prepared cannot disturb the loop.
        for (cell in ArrayList(StoveRegistry.stoves())) {
            if (boardManager.canPrepareContractCell(cell) && boardManager.prepareContractCell(cell)) {
                started++
            }
        }
        return started
    }

    /** @return number of stoves that were actually served */
    @JvmStatic
    fun serveAllReady(): Int {
        if (GameContext.instance().isCurrentBoardForeign) {
            return 0
        }
        val boardManager = BoardManager.instance()
        var started = 0
        for (cell in ArrayList(StoveRegistry.stoves())) {
            if (boardManager.canHarvestContractCell(cell) && boardManager.harvestContractCell(cell)) {
                started++
            }
        }
        return started
    }
}
