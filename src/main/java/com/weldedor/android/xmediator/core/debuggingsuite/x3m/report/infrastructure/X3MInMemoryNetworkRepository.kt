/*
 * Keeps the partner list most recently passed to save in memory, starting empty, so that reading
 * partners returns that list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {
    override var partners: List<Partner> = emptyList()

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }
}
