/*
 * Builds and stores mediator records enriched with a debugger, an icon, the mediator's own adapter
 * status and per-network statuses, and lists the stored records. save skips ids already stored,
 * maps the network adapters, picks the debugger and icon from the mediator adapter's class names,
 * and then saves a copy. Both public calls run on the io dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import kotlinx.coroutines.withContext

class MediationService(
    private val mediationRepository: MediationRepository,
    private val adapterStatusMapper: AdapterStatusMapperService,
    private val coroutineDispatchers: AppDispatchers
) {
    // Debuggers are checked in priority order; the first one with a matching class name wins
    private fun getMediatorDebugger(classnames: List<String>): MediatorDebugger? {
        val options = listOf(
            MediatorDebugger.MAX,
            MediatorDebugger.LEVELPLAY,
            MediatorDebugger.FAIRBID,
            MediatorDebugger.ADMOB,
            MediatorDebugger.X3M,
        )
        // Class names match ignoring case, so if the MAX and ADMOB class names are both present,
        // MAX is returned because it comes first. The result is null when nothing matches.
        return options.find { classnames.any { classname -> classname.equals(it.className, true) } }
    }

    /**
     * Uses the same priority order and case-insensitive match as getMediatorDebugger, and falls
     * back to MediatorIcon.NONE when no class name matches.
     */
    private fun getMediatorIcon(classnames: List<String>): MediatorIcon {
        val options = listOf(
            MediatorDebugger.MAX to MediatorIcon.MAX,
            MediatorDebugger.LEVELPLAY to MediatorIcon.LEVELPLAY,
            MediatorDebugger.FAIRBID to MediatorIcon.FAIRBID,
            MediatorDebugger.ADMOB to MediatorIcon.ADMOB,
            MediatorDebugger.X3M to MediatorIcon.X3M,
        )
        for (option in options) {
            val foundClassname = classnames.find { it.equals(option.first.className, true) }
            if (foundClassname != null) return option.second
        }
        return MediatorIcon.NONE
    }

    private suspend fun getMediatorAdapterStatus(
        adapterInformation: AdapterInformation,
        debugger: MediatorDebugger?
    ): AdapterStatus {
        // X3M gets a fixed Successful status built from the adapter id, without calling the
        // mapper. Any other debugger, or null, goes through adapterStatusMapper.
        return if (debugger == MediatorDebugger.X3M) {
            AdapterStatus.Successful(adapterInformation.id, "1.159.2", "")
        } else {
            adapterStatusMapper.mapStatus(adapterInformation)
        }
    }

    private suspend fun mapNetworAdapterStatus(adapterInformations: List<AdapterInformation>): List<AdapterStatus> {
        // Maps each adapter in turn, keeping list order, and an empty list yields an empty list.
        return adapterInformations.map {
            adapterStatusMapper.mapStatus(it)
        }
    }

    suspend fun getList() = withContext(coroutineDispatchers.io) {
        mediationRepository.getList()
    }

    suspend fun save(
        mediator: Mediator,
        adapterInformation: AdapterInformation,
        adapterInformations: List<AdapterInformation>
    ) = withContext(coroutineDispatchers.io) {
        // An existing id ends the call with no mapping and no write, so a mediator saved earlier
        // is never overwritten.
        if (mediationRepository.exists(mediator.id)) return@withContext
        val adapterStatuses = mapNetworAdapterStatus(adapterInformations)
        val debugger = getMediatorDebugger(adapterInformation.classnames)
        val status = getMediatorAdapterStatus(adapterInformation, debugger)
        val icon = getMediatorIcon(adapterInformation.classnames)
        // The copy keeps the mediator's other fields and replaces only the four derived ones.
        mediationRepository.save(
            mediator.copy(
                icon = icon,
                adapterStatus = status,
                networks = adapterStatuses,
                debugger = debugger
            )
        )
    }
}
