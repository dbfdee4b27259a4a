// Stand-in for the SDK's Dependencies (core.di, not in the tree): the few services the debugging
// suite's developer settings reach without the DependencyContainer.
package com.drabenex.xmediator.core.di

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.PackageManagerServiceDefault

object Dependencies {
    val packageManagerService: PackageManagerService = PackageManagerServiceDefault()
}
