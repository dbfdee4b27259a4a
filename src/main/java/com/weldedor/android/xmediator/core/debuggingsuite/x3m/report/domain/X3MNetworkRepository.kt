/*
 * Defines how a list of partners is kept: save stores a list, and the partners property reads it
 * back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

interface X3MNetworkRepository {
    val partners: List<Partner>

    fun save(partners: List<Partner>)
}
