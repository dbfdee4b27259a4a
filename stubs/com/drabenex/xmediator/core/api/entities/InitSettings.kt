// Stand-in for the SDK's InitSettings entity (not in the tree): the test and verbose modes passed to
// XMediatorAds.startWith / XMediatorSdk.initialize, built directly or through its Builder.
package com.drabenex.xmediator.core.api.entities

data class InitSettings(
    val test: Boolean = false,
    val verbose: Boolean = false,
) {
    class Builder {
        private var test = false
        private var verbose = false

        fun setTest(test: Boolean) = apply { this.test = test }

        fun setVerbose(verbose: Boolean) = apply { this.verbose = verbose }

        fun build() = InitSettings(test = test, verbose = verbose)
    }
}
