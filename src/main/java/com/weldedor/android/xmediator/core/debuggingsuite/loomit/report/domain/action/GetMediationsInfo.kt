/*
 * Builds the mediator rows of the debugging report. execute loads every mediator, collects the
 * network ids they reference, and fetches those networks in one repository call. Each mediator
 * then becomes a MediationInfoUI whose network entries pair an adapter status with its fetched
 * Network. Statuses with no matching network are dropped, and the remaining entries are sorted by
 * name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

internal class GetMediationsInfo constructor(
    private val mediationService: MediationService,
    private val networkRepository: NetworkRepository,
) {

    suspend fun execute(): List<MediationInfoUI> {
        val mediations: List<Mediator> = mediationService.getList()
        val allNetworks = mediations.flatMap { it.networks }
        // Duplicates are removed so a network shared by several mediators is requested once. For
        // example, mediators listing [a, b] and [b, c] request [a, b, c].
        val networkIds = allNetworks.map { it.id }.distinct()
        val networks: List<Network> = networkRepository.listById(networkIds)

        return mediations.map { mediation ->
            val isX3m = mediation.debugger == MediatorDebugger.X3M
            MediationInfoUI(
                name = mediation.name,
                sdkVersion = mediation.adapterStatus.toSdkVersion(),
                adapterVersion = mediation.adapterStatus.toAdapterVersion(),
                missingAdapter = mediation.adapterStatus.toMissingAdapter(),
                icon = mediation.icon,
                networks = mediation.networks.mapNotNull { status: AdapterStatus ->
                    val network = networks.firstOrNull { it.id == status.id } ?: return@mapNotNull null
                    NetworkInfoUI(
                        name = network.name,
                        missingAdapter = status.toMissingAdapter(),
                        sdkVersion = if (isX3m) status.toSdkVersion() else null,
                        adapterVersion = status.toAdapterVersion(),
                        imageUrl = network.imageUrl,
                    )
                }.sortedBy { it.name },
                debugger = mediation.debugger,
            )
        }
    }
}
