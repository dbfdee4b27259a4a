// Stand-in for the SDK's TestDeviceSettingsRepository (core.domain.tracking, not in the tree):
// whether this device runs the SDK as a test device, which the app asks for with InitSettings'
// test flag.
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DependencyContainer

class TestDeviceSettingsRepository {
    fun isTestDevice(): Boolean = DependencyContainer.initializer.settings.test
}
