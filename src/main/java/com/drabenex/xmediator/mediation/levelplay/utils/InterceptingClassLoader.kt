/*
 * A ClassLoader that delegates to its parent, except for names containing blockedClass, for which
 * it throws ClassNotFoundException as if the class were absent. Every request is logged, with an
 * extra line for names under com.ironsource.adapters.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.debugCategory

internal class InterceptingClassLoader(
    parent: ClassLoader,
    private val blockedClass: String
) : ClassLoader(parent) {

    @Throws(ClassNotFoundException::class)
    override fun loadClass(
        name: String,
        resolve: Boolean
    ): Class<*> {
        XMediatorLogger.debug(debugCategory) { interceptorMessage(name) }
        // add logs for adapters
        if (name.startsWith("com.ironsource.adapters")) {
            XMediatorLogger.debug(debugCategory) { loadingMessage(name) }
        }
        // This is a substring match, not equality, so a blockedClass of "a.B" also blocks
        // "a.BExtra" and inner classes such as "a.B$1".
        if (name.contains(blockedClass)) {
            XMediatorLogger.debug(debugCategory) { throwingMessage(name) }
            throw ClassNotFoundException(name)
        }
        return super.loadClass(name, resolve)
    }

    private fun throwingMessage(className: String) = "CL throwing CNF : $className"

    private fun loadingMessage(className: String) = "CL loading class: $className"

    private fun interceptorMessage(className: String) = "InterceptingClassLoader class: $className"
}
