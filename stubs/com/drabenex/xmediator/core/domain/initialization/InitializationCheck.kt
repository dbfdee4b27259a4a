// Stand-in for the SDK's initialization check: tells whether XMediator finished initializing,
// from the initializer's state in DependencyContainer.
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.di.DependencyContainer

class InitializationCheck {
    fun isInitialized(): Boolean = DependencyContainer.isInitialized()
}
