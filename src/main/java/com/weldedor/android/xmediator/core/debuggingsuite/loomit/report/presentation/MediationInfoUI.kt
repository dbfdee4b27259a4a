/*
 * Describes one mediation for the report screen. It holds the name, optional SDK and adapter
 * versions, a missing-adapter flag, an icon, a debugger and the mediation's networks, and it
 * compares by value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

internal data class MediationInfoUI(
    val name: String,
    val sdkVersion: String? = null,
    val adapterVersion: String? = null,
    val missingAdapter: Boolean = false,
    val icon: MediatorIcon?,
    val networks: List<NetworkInfoUI>,
    val debugger: MediatorDebugger?
)
