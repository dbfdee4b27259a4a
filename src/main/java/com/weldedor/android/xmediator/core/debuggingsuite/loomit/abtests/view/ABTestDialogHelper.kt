/*
 * Builds and shows the two confirmation dialogs used before forcing or resetting an A/B test
 * group. Each positive button runs the caller's callback and nothing else. Each negative button
 * has an empty handler, so cancelling leaves all state untouched.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.drabenex.xmediator.core.R

object ABTestDialogHelper {

    /**
     * onConfirmListener runs only on the positive start button; the dialog is shown right away and
     * nothing is returned to the caller.
     */
    fun showForceGroupDialog(context: Context, onConfirmListener: () -> Unit,) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.com_weldedor_string_ab_testing_force_title)
            .setMessage(R.string.com_weldedor_string_ab_testing_force_message)
            .setPositiveButton(R.string.com_weldedor_string_start
            ) { _, _ -> onConfirmListener() }
            .setNegativeButton(R.string.com_weldedor_string_cancel,
                ::ignoreDialogClick
            )
            .show()
    }

    /**
     * The title reuses the general A/B testing label; confirming runs onConfirmListener, which in
     * ABTestActivity records AFTER_RESET before the reset.
     */
    fun showResetGroupDialog(context: Context, onConfirmListener: () -> Unit,) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.com_weldedor_string_ab_testing_label)
            .setMessage(R.string.com_weldedor_string_ab_testing_reset_message)
            .setPositiveButton(R.string.com_weldedor_string_reset
            ) { _, _ -> onConfirmListener() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::ignoreDialogCancel)
            .show()
    }

    // The negative button only dismisses the dialog.
    private fun ignoreDialogCancel(dialog: DialogInterface, which: Int) {}
    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }
}
