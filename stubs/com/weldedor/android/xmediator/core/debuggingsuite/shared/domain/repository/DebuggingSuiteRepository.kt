// Stand-in for the debugging suite's DebuggingSuiteRepository (debuggingsuite/shared, not in this
// build; its DebuggingSuiteRepositoryDefault needs the suite's DataStore and server calls): the
// members XMediatorSdk.openDebuggingSuite calls, kept in memory.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

interface DebuggingSuiteRepository {
    fun init()

    fun setDebuggingSuiteOpened()

    fun isLoomitScope(): Boolean
}

/**
 * Starts in the Loomit scope and stays there until a scope is set; the opened flag lives for the
 * process only.
 */
class InMemoryDebuggingSuiteRepository : DebuggingSuiteRepository {
    @Volatile
    var scope: String = LOOMIT_SCOPE

    @Volatile
    var debuggingSuiteOpened = false
        private set

    override fun init() = Unit

    override fun setDebuggingSuiteOpened() {
        debuggingSuiteOpened = true
    }

    override fun isLoomitScope(): Boolean = scope == LOOMIT_SCOPE

    companion object {
        const val LOOMIT_SCOPE = "loomit"
    }
}
