// Stand-in for the SDK's AdapterVersionsProvider (core.infrastructure.providers, not in the tree):
// the version of each mediation network adapter of the configuration's network mapping that the
// app ships, by adapter class name. The adapters are vendored with the SDK, so each carries the
// SDK's version.
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.di.DependencyContainer

class AdapterVersionsProvider {
    fun adapterVersions(): Map<String, String> {
        val sdkVersion = runCatching { DependencyContainer.appDetails.value.getSdkVersion() }.getOrNull() ?: return emptyMap()
        val classNames = DependencyContainer.configuration.networkMapping?.networks?.values.orEmpty()
        return classNames
            .filter { runCatching { Class.forName(it) }.isSuccess }
            .associateWith { sdkVersion }
    }
}
