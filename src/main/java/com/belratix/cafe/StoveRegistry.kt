/*
 * Keeps a list of the stove cells on the local board by scanning its cells when it binds, then
 * following the board's add, remove and reset callbacks; on a foreign board it detaches and holds
 * no stoves. rebindToCurrentBoard is what switches the binding to the board currently shown.
 */
package com.belratix.cafe

import com.belratix.app.model.Board
import com.belratix.app.model.Cell
import com.belratix.app.model.GameContext
import com.belratix.app.model.Item
import com.belratix.dolphin.model.BoardBase

/**
 * Tracks stove cells on the **local** board only; while a foreign board is shown,
 * no board is attached and no stoves are tracked.
 */
object StoveRegistry : BoardBase.OnCellsChangedListener {

    private val stoves = ArrayList<Cell>()

    private var attachedBoard: Board? = null

    @JvmStatic
    fun rebindToCurrentBoard() {
        val target = if (GameContext.instance().isCurrentBoardForeign) {
            null
        } else {
            GameContext.instance().board
        }
        // If the board is unchanged, the list and listener stay as they are and no rescan happens.
        if (target === attachedBoard) {
            return
        }
        // The old board is detached first, so its later cell changes no longer reach this list.
        attachedBoard?.setOnCellsChangedListener(null)
        attachedBoard = target
        stoves.clear()
        target?.let {
            it.setOnCellsChangedListener(this)
            for (cell in it.cells) {
                if (isStove(cell)) {
                    stoves.add(cell)
                }
            }
        }
    }

    @JvmStatic
    fun stoves(): List<Cell> = stoves

    private fun isStove(cell: Cell?): Boolean {
        val item: Item = cell?.item ?: return false
        return item.isStove
    }

    override fun onCellAdded(cell: Cell) {
        if (isStove(cell)) {
            stoves.add(cell)
        }
    }

    override fun onCellRemoved(cell: Cell) {
        stoves.remove(cell)
    }

    /**
     * A null list leaves the registry empty.
     */
    override fun onCellsReset(newCells: List<Cell>?) {
        stoves.clear()
        newCells?.forEach { cell ->
            if (isStove(cell)) {
                stoves.add(cell)
            }
        }
    }
}
