// Stand-in for the Loomit test mode's native diagnostics (debuggingsuite/loomit/testmode/creative/
// inline, not in the tree): which of the native ad components the app's NativeView provides, shown
// in a dialog when the test ad's info icon is tapped.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.native_.NativeComponent

internal class NativeIntegrationReport(nativeView: NativeView) {
    val provided: Set<NativeComponent> = nativeView.components()
    val missing: List<NativeComponent> = NativeComponent.values().filterNot { it in provided }

    override fun toString(): String =
        "Provided: ${provided.joinToString()}\nMissing: ${missing.joinToString()}"
}

internal object NativeDiagnosticsDialog {
    fun show(context: Context, report: NativeIntegrationReport) {
        AlertDialog.Builder(context)
            .setTitle("Native ad integration")
            .setMessage(report.toString())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
