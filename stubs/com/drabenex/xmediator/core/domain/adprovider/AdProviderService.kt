// Stand-in for the ad service's AdProviderService (waterfall and ad repository, not rebuilt): runs
// the placement's waterfall from the configuration, network by network, through the SDK's own
// MediationNetwork/adapter interfaces, and hands over the first adapter that loads. No network
// calls of its own: the configuration is local and only registered networks are asked. With the
// debugging suite's test mode on, the waterfall is the suite's test waterfall; with a network
// picked in its in-app testing, only that network's instances are tried.
package com.drabenex.xmediator.core.domain.adprovider

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkRegistry
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestModeWaterfallRepository
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.resume

class AdProviderService(
    private val application: Application,
    private val registry: MediationNetworkRegistry,
    private val configuration: () -> InitConfiguration?,
    private val activity: () -> WeakReference<Activity>,
    private val cacheType: AdCacheType? = null,
) {
    private val lifecycleId = UUID.randomUUID().toString()

    fun prepareFor(cacheType: AdCacheType, placementId: String): AdProviderService =
        AdProviderService(application, registry, configuration, activity, cacheType)

    suspend fun provide(request: AdRequest): Either<LoadFailure, LoadedAd> {
        val config = configuration()?.forLoad(request.placementId) ?: return LoadFailure.AppDisabled.error()
        val waterfallId = UUID.randomUUID().toString()
        val instances = config.waterfalls[request.placementId].orEmpty().sortedByDescending { it.ecpm }
        val items = mutableListOf<WaterfallEntry>()
        for (instance in instances) {
            val adapter = when (val network = registry.network(instance.networkName, config, activity())) {
                is Either.Error -> {
                    items += item(instance, WaterfallEntry.Status.Failed, network.error.toString())
                    continue
                }
                is Either.Success -> createAdapter(network.value, instance.params)
            }
            val loaded: Either<AdapterLoadError, AdapterLoadInfo> = when (adapter) {
                is Either.Error -> Either.Error(adapter.error)
                is Either.Success -> load(adapter.value)
            }
            when (loaded) {
                is Either.Error -> {
                    (adapter as? Either.Success)?.value?.destroy()
                    items += item(instance, WaterfallEntry.Status.Failed, loaded.error.toString())
                }
                is Either.Success -> {
                    items += item(instance, WaterfallEntry.Status.Loaded, null, loaded.value.subNetwork)
                    val result = WaterfallResult(lifecycleId, waterfallId, request.placementId, items)
                    return LoadedAd((adapter as Either.Success).value, InternalLoadResult(result, request.placementId)).success()
                }
            }
        }
        return LoadFailure.NoFill(WaterfallResult(lifecycleId, waterfallId, request.placementId, items)).error()
    }

    /**
     * The configuration a load runs on: the test waterfall (TestModeWaterfallRepository) in test
     * mode, else this one with only the picked network's instances when a network is picked.
     */
    private suspend fun InitConfiguration.forLoad(placementId: String): InitConfiguration {
        if (DeveloperSettingsHelper.testModeEnabled) {
            val found = TestModeWaterfallRepository().find(WaterfallRequest(Placement(placementId)))
            val test = (found as? Either.Success)?.value?.instances ?: return this
            return InitConfiguration(
                MediationNetworkMappingSerializable(
                    networkMapping?.name ?: "",
                    networkMapping?.networks.orEmpty() + test.associate { it.providerId.name to it.adapterClass },
                ),
                networkParams,
                mapOf(placementId to test.map { InitConfiguration.Instance(it.providerId.name, it.id, it.floor, it.partnerSettings) }),
                cappingRules,
            )
        }
        val picked = DependencyContainer.selectedNetworkRepository.readNetworkName() ?: return this
        return InitConfiguration(networkMapping, networkParams, waterfalls.mapValues { (_, instances) -> instances.filter { it.networkName == picked } }, cappingRules)
    }

    private suspend fun createAdapter(network: MediationNetwork, params: Map<String, Any>): Either<AdapterLoadError, Loadable> {
        val app = application
        val act = activity()
        return when (val type = cacheType) {
            is AdCacheType.Banner -> network.createBannerAdapter(type.size.toBannerSize(), params, app, act)
            is AdCacheType.Fullscreen -> when (type.adType) {
                AdType.REWARDED -> network.createRewardedAdapter(params, app, act)
                AdType.APP_OPEN -> network.createAppOpenAdapter(params, app, act)
                else -> network.createInterstitialAdapter(params, app, act)
            }
            AdCacheType.Native -> network.createNativeAdapter(params, app, act)
            null -> network.createInterstitialAdapter(params, app, act)
        }
    }

    private suspend fun load(adapter: Loadable): Either<AdapterLoadError, AdapterLoadInfo> =
        withTimeoutOrNull(LOAD_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                adapter.loadListener = object : LoadableListener {
                    override fun onLoaded(info: AdapterLoadInfo) {
                        if (continuation.isActive) continuation.resume(Either.Success(info))
                    }

                    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                        if (continuation.isActive) continuation.resume(Either.Error(adapterLoadError))
                    }
                }
                adapter.load()
            }
        } ?: AdapterLoadError.RequestFailed(message = "timeout").error()

    private fun item(
        instance: InitConfiguration.Instance,
        status: WaterfallEntry.Status,
        error: String?,
        subNetwork: String? = null,
    ) = WaterfallEntry.Item(
        info = WaterfallEntry.Info(instance.networkName, MediationKey(instance.networkName), instance.iid),
        mediation = WaterfallEntry.Mediation(configuration()?.networkMapping?.name ?: ""),
        adNetworkName = instance.networkName,
        subNetworkName = subNetwork,
        ecpm = instance.ecpm,
        status = status,
        error = error,
    )

    private fun AdCacheType.BannerSize.toBannerSize(): BannerSize = when (this) {
        AdCacheType.BannerSize.Phone -> BannerSize.Phone
        AdCacheType.BannerSize.Tablet -> BannerSize.Tablet
        AdCacheType.BannerSize.Mrec -> BannerSize.Mrec
        is AdCacheType.BannerSize.Adaptive -> BannerSize.Adaptive(BannerSize.Phone.width, BannerSize.Phone.height, maxWidth)
    }

    private companion object {
        const val LOAD_TIMEOUT_MILLIS = 30_000L
    }
}
