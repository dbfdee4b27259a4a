// Stand-in for the SDK's CMPProviderFactory (not in the tree): the consent-management provider is
// the Google UMP one of the google_ads adapter, created by class name when that adapter is in the
// app (it is not in this build), none otherwise.
package com.drabenex.xmediator.core.domain.cmp

object CMPProviderFactory {
    private const val GOOGLE_UMP_PROVIDER = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider"

    private val provider: CMPProvider? by lazy {
        try {
            Class.forName(GOOGLE_UMP_PROVIDER).getDeclaredConstructor().apply { isAccessible = true }
                .newInstance() as CMPProvider
        } catch (e: ReflectiveOperationException) {
            null
        }
    }

    fun provider(): CMPProvider? = provider
}
