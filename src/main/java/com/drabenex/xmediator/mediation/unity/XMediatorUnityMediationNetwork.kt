/*
 * Acts as the Unity Ads mediation network: it builds banner and fullscreen adapters from per-ad
 * parameters, hands out server bidder token adapters for each ad format, and drives SDK
 * initialization. initialize parses the init map, runs InitAction and stores the parsed params in
 * singleInit only when that succeeds. isInitialized first pushes consent flags into Unity
 * MetaData, then asks singleInit using freshly parsed params. Consent goes out as separate
 * MetaData commits for GDPR vendor consent, sale opt-out and child-directed status.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.chain
import com.drabenex.xmediator.core.domain.core.flatMapSuccess
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.BidderTokenProvider
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.AdFormat
import com.unity3d.ads.metadata.MetaData
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork() : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared by initialize, which records the params after a successful init, and isInitialized,
     * which queries it.
     */
    private val singleInit = SingleInit()

    /**
     * A null consent value writes nothing to metaData.
     */
    private fun setGdprConsent(value: Boolean?, metaData: MetaData) {
        value?.let {
            metaData["gdpr.consent"] = it
            metaData.commit()
        }
    }

    private fun applyConsent(context: Context, consent: Consent) {
        val metaData = MetaData(context)

        setVendorConsent(metaData)

        // The flag is inverted: doNotSell true is written as privacy.consent false, and a null
        // doNotSell sets nothing.
        consent.doNotSell?.let { shouldSell ->
            metaData["privacy.consent"] = !shouldSell
            metaData.commit()
        }

        // Child-directed traffic is marked through user.nonbehavioral; each present flag is
        // committed on its own.
        consent.isChildDirected?.let { isChildDirected ->
            metaData["user.nonbehavioral"] = isChildDirected
            metaData.commit()
        }
    }

    /**
     * The debug line is logged even when there is no vendor id, and then holds only the prefix
     * text. The consent check and gdpr.consent write run only when a vendor id is set.
     */
    private fun setVendorConsent(metaData: MetaData) {
        val builder = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.vendorId?.toInt()?.let { vendorId ->
            builder.append(" $vendorId")
            val hasConsent = ConsentUtils.hasAcConsent(vendorId)
            builder.append(" with value: $hasConsent")
            setGdprConsent(hasConsent, metaData)
        }
        XMediatorLogger.debug(Category.unity) {
            builder.toString()
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // A missing or blank placement_id returns InvalidConfiguration and no banner adapter is
        // built.
        return UnityLoadParams.parse(params ?: emptyMap()).chain { loadParams ->
            success(UnityBannerAdapter(size, loadParams, activityRef))
        }
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Each call creates a new BidderTokenProvider; the banner, interstitial and video variants
        // differ only in the AdFormat they pass.
        return success(BidderTokenProvider().createServerBidderToken(AdFormat.BANNER))
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The same UnityFullscreenAdapter class serves both interstitial and rewarded requests.
        return UnityLoadParams.parse(params ?: emptyMap()).chain { loadParams ->
            success(UnityFullscreenAdapter(loadParams))
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(BidderTokenProvider().createServerBidderToken(AdFormat.INTERSTITIAL))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return UnityLoadParams.parse(params ?: emptyMap()).chain { loadParams ->
            success(UnityFullscreenAdapter(loadParams))
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // The video bidder adapter asks for a REWARDED-format token.
        return success(BidderTokenProvider().createServerBidderToken(AdFormat.REWARDED))
    }

    override suspend fun initialize(params: Map<String, Any>, context: Context, activityRef: WeakReference<Activity>?): Either<AdapterLoadError, Unit> {
        // A parse failure returns its error before InitAction is created, so no SDK initialization
        // is attempted in that case.
        val initParams = when (val parsed = UnityInitParams.parse(params)) {
            is Either.Error -> return error(parsed.error)
            is Either.Success -> parsed.value
        }

        val action = InitAction()
        val initResult = action.initialize(context, initParams)
        // singleInit learns the params only when the InitAction result is a success; a failed
        // result is returned without storing them.
        return initResult.flatMapSuccess {
            singleInit.setInitParams(initParams)
            success(Unit)
        }
    }

    override suspend fun isInitialized(params: Map<String, Any>, context: Context): Either<AdapterLoadError, Boolean> {
        // Consent is applied again on every call, even when the init params then fail to parse.
        applyConsent(context, Consent.fromParams(params))
        return UnityInitParams.parse(params).chain { initParams ->
            singleInit.initialize(initParams)
        }
    }
}
