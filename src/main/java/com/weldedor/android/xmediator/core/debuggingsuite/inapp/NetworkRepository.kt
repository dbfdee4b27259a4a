/*
 * Declares a store that saves a list of Partner entries and returns them through getPartners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

internal interface NetworkRepository {

    fun save(partners: List<Partner>)

    fun getPartners(): List<Partner>
}
