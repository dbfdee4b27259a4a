// Stand-in for the Loomit integration report's NetworkInfoUI (debuggingsuite/loomit/report/
// presentation, not in the tree): one network row of a mediator's tab.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

internal data class NetworkInfoUI(
    val name: String,
    val missingAdapter: Boolean,
    val sdkVersion: String?,
    val adapterVersion: String?,
    val imageUrl: String?,
)
