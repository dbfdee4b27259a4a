/*
 * Suspending entry point that runs the Native's load through performLoad.
 */
package com.drabenex.xmediator.core.api

internal suspend fun Native.loadBlock() {
    performLoad()
}
