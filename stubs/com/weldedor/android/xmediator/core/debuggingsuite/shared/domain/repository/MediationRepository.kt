// Stand-in for the debugging suite's MediationRepository (debuggingsuite/shared/domain/repository,
// not in the tree): the mediators MediationService saves, kept in memory.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator

interface MediationRepository {
    fun getList(): List<Mediator>

    fun exists(id: String): Boolean

    fun save(mediator: Mediator)
}

class InMemoryMediationRepository : MediationRepository {
    private val mediators = mutableListOf<Mediator>()

    @Synchronized
    override fun getList(): List<Mediator> = mediators.toList()

    @Synchronized
    override fun exists(id: String): Boolean = mediators.any { it.id == id }

    @Synchronized
    override fun save(mediator: Mediator) {
        mediators.removeAll { it.id == mediator.id }
        mediators.add(mediator)
    }
}
