package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.api.entities.CMPDebugSettings

/**
 * What a consent-information update is asked with: the debug settings and whether the user is
 * treated as a child.
 */
class CMPParams(
    val cmpDebugSettings: CMPDebugSettings?,
    val isChildDirected: Boolean,
)
