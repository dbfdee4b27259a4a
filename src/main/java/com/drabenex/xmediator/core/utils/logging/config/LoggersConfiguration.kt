/*
 * Groups optional remote and local settings; disabled returns one lazily created, shared instance
 * with both set to null.
 */
package com.drabenex.xmediator.core.utils.logging.config

internal class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?,
) {

    companion object {

        val disabled: LoggersConfiguration get() = lazyDisabled.value

        private val lazyDisabled = lazy { LoggersConfiguration(null, null) }
    }
}
