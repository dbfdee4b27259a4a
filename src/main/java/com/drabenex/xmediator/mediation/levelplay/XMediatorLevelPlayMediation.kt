/*
 * Builds LevelPlay ad adapters for the mediation core and forwards setup calls to LevelPlay
 * helpers. Each banner, interstitial, rewarded and native create call follows the same path:
 * refresh consent, parse the raw load map into LevelPlayLoadParams, push the parsed user custom
 * properties to LevelPlaySegmentSetter, then wrap a new adapter in success. A parse error is
 * returned as is. Initialization, the initialized check and user id updates go through
 * LevelPlayInitializer, and adaptive banner height comes from LevelPlayAdSize.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.nativead.LevelPlayNativeAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlayAdSize
import java.lang.ref.WeakReference

class XMediatorLevelPlayMediation(
) : ConfigurableMediationNetwork, MediationNetwork, MediationAdapterBannerSizeResolver {
    override suspend fun createBannerAdapter(
        size: BannerSize,
        loadParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent is refreshed before parsing, so it runs even when the load params turn out to be
        // invalid.
        LevelPlayConsentUtils.refresh()

        // On a parse error the call returns at once, so neither the segment update nor the adapter
        // construction happens.
        return when (val result = LevelPlayLoadParams.parse(loadParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                // The segment is updated before the adapter is built, so the adapter is only
                // constructed after the parsed custom properties have been passed to
                // LevelPlaySegmentSetter.
                LevelPlaySegmentSetter.updateSegment(params.userCustomProperties)
                // Only the banner and native adapters receive the Application; interstitial and
                // rewarded adapters are built from the parsed params alone.
                success(
                    LevelPlayBannerAdapter(application, size, params)
                )
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        loadParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        LevelPlayConsentUtils.refresh()

        return when (val result = LevelPlayLoadParams.parse(loadParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                LevelPlaySegmentSetter.updateSegment(params.userCustomProperties)
                success(
                    LevelPlayInterstitialAdapter(params)
                )
            }
        }
    }

    override suspend fun createRewardedAdapter(
        loadParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        LevelPlayConsentUtils.refresh()

        return when (val result = LevelPlayLoadParams.parse(loadParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                LevelPlaySegmentSetter.updateSegment(params.userCustomProperties)
                success(
                    LevelPlayRewardedAdapter(params)
                )
            }
        }
    }

    override suspend fun createNativeAdapter(
        loadParams: Map<String, Any>,
        applicationProtocol: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        LevelPlayConsentUtils.refresh()

        return when (val result = LevelPlayLoadParams.parse(loadParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                LevelPlaySegmentSetter.updateSegment(params.userCustomProperties)
                success(
                    LevelPlayNativeAdapter(applicationProtocol, params)
                )
            }
        }
    }

    /**
     * No LevelPlay app-open adapter exists here; the call uses MediationNetwork's inherited
     * implementation, named explicitly through the qualified super call.
     */
    override suspend fun createAppOpenAdapter(
        loadParams: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        super<MediationNetwork>.createAppOpenAdapter(loadParams, application, activity)

    /**
     * The activity is wrapped again, so a null outer reference becomes a WeakReference holding
     * null, and the initializer always receives a non-null reference whose target may still be
     * null.
     */
    override suspend fun initialize(
        initParams: Map<String, Any>,
        application: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        LevelPlayInitializer.initWithParams(initParams, WeakReference(activity?.get()), application)

    /**
     * Init params are parsed first; a parse error is returned unchanged, otherwise
     * checkReInitialization on the parsed params supplies the result.
     */
    override suspend fun isInitialized(initParams: Map<String, Any>, application: Context): Either<AdapterLoadError, Boolean> =
        when (val result = LevelPlayInitParams.fromParams(initParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> LevelPlayInitializer.checkReInitialization(result.value)
        }

    /**
     * Only a property in the Updated state is acted on; any other state of userId is ignored.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        (configuration.userId as? MediationAdapterProperty.Updated)?.let { userId ->
            val userIdValue = userId.value
            // Null or empty ids are skipped, so a blank update never replaces an id already passed
            // to LevelPlayInitializer.
            if (!userIdValue.isNullOrEmpty()) {
                LevelPlayInitializer.setUserId(userIdValue)
            }
        }
    }

    /**
     * screenWidthDp is only logged; the size is derived from the context and, when given,
     * maxWidthDp.
     */
    override fun calculateAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int? {
        val adSize = if (maxWidthDp == null) {
            LevelPlayAdSize.createAdaptiveAdSize(context)
        } else {
            LevelPlayAdSize.createAdaptiveAdSize(context, maxWidthDp)
        }
        // If LevelPlayAdSize returns no size, the safe call yields null and the method returns
        // null instead of a height.
        val height = adSize?.height
        XMediatorLogger.info(Category.kCategory) {
            "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=$height"
        }
        return height
    }
}
