// Stand-in for the SDK's CmpAutomationResult (core.domain.cmp, not in the tree): the CMP
// automation the app turned on, with the debug settings it runs with.
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

data class CmpAutomationResult(val debugSettings: CMPDebugSettings?)
