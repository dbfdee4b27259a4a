/*
 * Passes insufficient-cash and insufficient-favor notices to DialogManager, using the current game
 * activity.
 */
package com.belratix.dolphin.controllers.InputHandling

import com.belratix.base.activity.CallCenter
import com.belratix.dolphin.utilities.DialogManager

/**
 * Shows purchase-related dialogs on the current game activity, if there is one.
 */
object DialogManagerBridge {

    fun showInsufficientCash(itemId: Int, quantity: Int) {
        // With no activity, the dialog is dropped rather than queued.
        val activity = CallCenter.getGameActivity() ?: return
        DialogManager.instance().showInsufficientCashDialog(activity, itemId, quantity)
    }

    fun showInsufficientFavor() {
        val activity = CallCenter.getGameActivity() ?: return
        DialogManager.instance().showDialog(activity, "dialogInsufficientFP")
    }
}
