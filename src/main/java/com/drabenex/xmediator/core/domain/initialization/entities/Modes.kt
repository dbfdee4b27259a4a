package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper

/**
 * The test and verbose modes the SDK runs with.
 */
data class Modes(val test: Boolean, val verbose: Boolean)

/**
 * The modes the SDK runs with for these settings: a test mode set in the debugging suite overrides
 * the app's.
 */
fun resolveModes(initSettings: InitSettings): Modes =
    Modes(test = DeveloperSettingsHelper.overrideTestMode ?: initSettings.test, verbose = initSettings.verbose)
