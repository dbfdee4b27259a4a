// Stand-in for the debugging suite's DeveloperSettingsHelper (debuggingsuite/debug, not in this
// build): the test-mode override a developer may set in the suite; null while none is set.
package com.weldedor.android.xmediator.core.debuggingsuite.debug

object DeveloperSettingsHelper {
    var overrideTestMode: Boolean? = null
}
