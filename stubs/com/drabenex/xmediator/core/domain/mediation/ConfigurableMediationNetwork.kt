// Stand-in for the SDK core's ConfigurableMediationNetwork (not in the tree): a network that takes
// configuration changes (the user id) after it was initialized.
package com.drabenex.xmediator.core.domain.mediation

interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
