/*
 * Builds a dialog view that inflates its layout into itself, sets the question and confirm label,
 * and wires three buttons: confirm dismisses then runs the callback, while no and close only
 * dismiss.
 */
package com.belratix.base.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.belratix.app.R
import com.belratix.base.util.S8LayoutInflater

/**
 * Confirm dialog showing a question; the confirm button dismisses and runs [onConfirmed],
 * the no and close buttons only dismiss.
 */
class GdprConfirmDialogView private constructor(
    context: Context,
    question: String,
    confirmLabel: String,
    private val onConfirmed: () -> Unit,
) : DialogView(context) {

    /**
     * The constructor is private, so getView is the only way to create the view; it passes its
     * arguments through unchanged.
     */
    companion object {
        @JvmStatic
        fun getView(
            context: Context,
            question: String,
            confirmLabel: String,
            onConfirmed: () -> Unit,
        ): GdprConfirmDialogView {
            return GdprConfirmDialogView(context, question, confirmLabel, onConfirmed)
        }
    }

    init {
        val inflater = S8LayoutInflater.getInflater(context)
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById lookups below resolve against it.
        inflater.inflate(R.layout.gdpr_confirm_dialog_view, this, true)
        findViewById<TextView>(R.id.gdpr_confirm_question).text = question
        val yes = findViewById<Button>(R.id.yes_button)
        yes.text = confirmLabel
        yes.setOnClickListener { confirmed() }
        findViewById<View>(R.id.no_button).setOnClickListener { dismiss() }
        findViewById<View>(R.id.close_button).setOnClickListener { dismiss() }
    }

    /**
     * Dismiss comes first, so the dialog is already closed when onConfirmed runs, and stays closed
     * even if the callback throws.
     */
    private fun confirmed() {
        dismiss()
        onConfirmed()
    }
}
