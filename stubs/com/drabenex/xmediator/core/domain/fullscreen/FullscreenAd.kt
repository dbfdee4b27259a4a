// Stand-in for the SDK's full-screen ad controller (FullscreenAd, part of the ad service, not in
// the tree): loads one ad for a placement through AdProviderService (the waterfall), shows it
// through the winning adapter, and reports load, show, impression, reward and expiration events to
// the listeners the api classes (Rewarded, Interstitial, AppOpen) registered, on the main thread;
// its matched request, impression, reward and close also go to the debugging suite's event viewer.
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryEntities
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.capping.domain.engine.DecisionEngine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.mediation.errors.toShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.expiration.ExpirationService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FullscreenAd(
    private val adType: AdType,
    private val source: AdRepositoryEntities,
    private val placementId: String,
    private val adProviderService: AdProviderService,
    private val decisionEngine: DecisionEngine,
    private val expirationService: ExpirationService,
    private val scope: CoroutineScope,
    private val notifierService: NotifierService = DependencyContainer.notifier(placementId, adType, UUID.randomUUID().short()),
) {
    private sealed class State {
        object NotRequested : State()
        object Loading : State()
        class Loaded(val adapter: InterstitialAdapter, val result: InternalLoadResult) : State()
        object Showing : State()
        object Used : State()
        object Destroyed : State()
    }

    /** The api class's listener: Rewarded's also takes the reward, AppOpen's also the load events. */
    var listener: Any? = null
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var expirationListener: ExpirationListener? = null

    @Volatile
    private var state: State = State.NotRequested
    private var loadJob: Job? = null
    private val main = Handler(Looper.getMainLooper())

    private val loadTarget: LoadListener? get() = loadListener ?: listener as? LoadListener
    private val showTarget: ShowListener? get() = showListener ?: listener as? ShowListener

    fun isReady(): Boolean = (state as? State.Loaded)?.adapter?.isReady() == true

    fun isAdSpaceCapped(adSpace: String): Boolean = decisionEngine.evaluate(adType, adSpace).reasons.isNotEmpty()

    fun load(customProperties: CustomProperties) {
        when (state) {
            State.Loading, State.Showing -> return
            State.Destroyed -> {
                onMain { loadTarget?.onFailedToLoad(LoadError.AlreadyUsed, null) }
                return
            }
            else -> Unit
        }
        (state as? State.Loaded)?.adapter?.let {
            expirationService.stopTracking(it)
            it.destroy()
        }
        state = State.Loading
        loadJob = scope.launch {
            val result = adProviderService.provide(AdRequest(placementId, customProperties))
            if (state != State.Loading) {
                (result as? Either.Success)?.value?.consume()?.let { (it as? InterstitialAdapter)?.destroy() }
                return@launch
            }
            when (result) {
                is Either.Success -> {
                    val adapter = result.value.consume() as InterstitialAdapter
                    val internal = result.value.internalLoadResult()
                    state = State.Loaded(adapter, internal)
                    notifierService.notifyLoaded(notifierService.uuid, internal)
                    expirationService.startTracking(adapter, internal) { expire() }
                    onMain { loadTarget?.onLoaded(internal.waterfallResult.toLoadResult()) }
                }
                is Either.Error -> {
                    state = State.NotRequested
                    val failure = result.error
                    onMain {
                        loadTarget?.onFailedToLoad(failure.toLoadError(), (failure as? LoadFailure.NoFill)?.waterfallResult?.toLoadResult())
                    }
                }
            }
        }
    }

    fun show(activity: Activity, adSpace: String?) {
        val current = state
        val error = when {
            current is State.Loaded && !current.adapter.isReady() -> ShowError.NoLongerAvailable
            current is State.Loaded -> decisionEngine.evaluate(adType, adSpace).reasons.firstOrNull()?.let { ShowError.Capped(it) }
            current == State.Loading -> ShowError.Loading
            current == State.Showing || current == State.Used || current == State.Destroyed -> ShowError.AlreadyUsed
            else -> ShowError.NotRequested
        }
        if (error != null || current !is State.Loaded) {
            onMain { showTarget?.onFailedToShow(error ?: ShowError.NotRequested) }
            return
        }
        state = State.Showing
        val adapter = current.adapter
        expirationService.stopTracking(adapter)
        val adNotifier = AdNotifier(adType, WaterfallResultProvider(current.result), notifierService, null)
        adNotifier.setAdSpace(adSpace)
        adapter.showListener = object : AdapterShowListener {
            override fun onShowed() {
                decisionEngine.registerImpression(adType, adSpace)
                onMain { showTarget?.onShowed() }
                if (!adapter.networkImpressionAware) notifyImpression(null)
            }

            override fun onClicked() = onMain { showTarget?.onClicked() }

            override fun onDismissed() {
                state = State.Used
                adapter.destroy()
                notifierService.notifyViewerEvent(ViewerEvent.Type.Closed, current.result)
                onMain { showTarget?.onDismissed() }
            }

            override fun onFailedToShow(adapterShowError: AdapterShowError) {
                state = State.Used
                adapter.destroy()
                onMain { showTarget?.onFailedToShow(adapterShowError.toShowError()) }
            }

            override fun onNetworkImpression(info: AdapterImpressionInfo) {
                if (adapter.networkImpressionAware) notifyImpression(info)
            }

            private fun notifyImpression(info: AdapterImpressionInfo?) {
                val impression = adNotifier.notifyImpression(info) ?: return
                val data = ImpressionData(placementId, adSpace, impression.networkName, impression.revenue)
                onMain { showTarget?.onImpression(data) }
            }
        }
        if (adapter is RewardedAdapter) {
            adapter.rewardListener = com.drabenex.xmediator.core.domain.rewarded.RewardListener {
                notifierService.notifyViewerEvent(ViewerEvent.Type.EarnedReward, current.result)
                onMain { (listener as? RewardListener)?.onEarnedReward() }
            }
        }
        adapter.show(activity)
    }

    /** Tells the expiration listener that the loaded ad can no longer be shown, and drops it. */
    fun expire() {
        val current = state as? State.Loaded ?: return
        current.adapter.destroy()
        state = State.NotRequested
        onMain { expirationListener?.onExpired() }
    }

    fun destroy() {
        loadJob?.cancel()
        (state as? State.Loaded)?.adapter?.let {
            expirationService.stopTracking(it)
            it.destroy()
        }
        state = State.Destroyed
        listener = null
        loadListener = null
        showListener = null
        expirationListener = null
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }
}
