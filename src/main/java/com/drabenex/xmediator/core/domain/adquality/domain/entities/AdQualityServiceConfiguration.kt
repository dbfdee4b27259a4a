package com.drabenex.xmediator.core.domain.adquality.domain.entities

import kotlin.time.Duration

/**
 * @param name: The name of the provider as you want to identify it.
 * @param className: The name of the JVM class of the provider.
 * @param params: The params as key-value pairs for the provider.
 * @param initTimeout: The timeout for the provider's initialization.
 */
class AdQualityServiceConfiguration(val name: String = "", val className: String, val params: Map<String, Any>, val initTimeout: Duration) {
    /**
     * Leaves out name, which then defaults to an empty string; gives Java callers a constructor
     * without a default argument.
     */
    constructor(className: String, params: Map<String, Any>, initTimeout: Duration) : this("", className, params, initTimeout)
}
