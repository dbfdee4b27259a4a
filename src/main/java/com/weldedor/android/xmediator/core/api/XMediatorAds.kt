package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.domain.initialization.entities.resolveModes
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.di.DIComponent

/**
 * Class to use the XMediator ad SDK.
 */
object XMediatorAds {

    /**
     * The lazy delegates use the default synchronized mode, so each ad facade is made once from
     * DIComponent on first access, even with concurrent callers. Reading a property before
     * startWith still builds it.
     */
    private val interstitialLazy = lazy { provideInterstitial() }

    private val appOpenLazy = lazy { provideAppOpen() }

    private val rewardedLazy = lazy { provideRewarded() }

    private val bannerLazy = lazy { provideBanner() }

    private val nativeLazy = lazy { provideNative() }

    /**
     * The CMP provider and event tracker are also built on first read, like the ad types, and that
     * instance is then reused.
     */
    private val cmpProviderLazy = lazy { provideCMPProvider() }

    private val eventTrackerLazy = lazy { provideEventTracker() }

    /**
     * Enables to use Interstitial ads.
     */
    @JvmStatic
    val interstitial
        get() = interstitialLazy.value

    /**
     * Enables to use App Open ads.
     */
    @JvmStatic
    val appOpen
        get() = appOpenLazy.value

    /**
     * Enables to use Rewarded ads.
     */
    @JvmStatic
    val rewarded
        get() = rewardedLazy.value

    /**
     * Enables to use Banner ads.
     */
    @JvmStatic
    val banner
        get() = bannerLazy.value

    /**
     * Enables to use Native ads.
     */
    @JvmStatic
    val native
        get() = nativeLazy.value

    /**
     * Enables to use [CMPProviderService].
     */
    @JvmStatic
    val CMPProvider
        get() = cmpProviderLazy.value

    /**
     * Enables to track custom events.
     */
    @JvmStatic
    val eventTracker
        get() = eventTrackerLazy.value

    /**
     * Method to check if XMediatorAds is initialized
     *
     * @return true if SDK is initialized. false if not.
     */
    @JvmStatic
    fun isInitialized(): Boolean = XMediatorSdk.isInitialized()

    /**
     * Method to set consent information in the XMediator SDK. It can be used to indicate the SDK if there is
     * advertising user consent on the user device.
     *
     * @param consentInformation to be set.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // Only the call is logged, not the consent values themselves.
        XMediatorLogger.info(Category.xMediatorAdsInit) { setConsentInformationMessage() }
        XMediatorSdk.setConsentInformation(consentInformation)
    }

    /**
     * Method to get the consent information from the SDK.
     *
     * @return consent information of the SDK.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation = XMediatorSdk.consentInformation

    /**
     * Method to set user properties in the XMediator SDK.
     *
     * @param userProperties to be set.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        // Only the call is logged, not the user properties themselves.
        XMediatorLogger.info(Category.xMediatorAdsInit) { setUserPropertiesMessage() }
        XMediatorSdk.setUserProperties(userProperties)
    }

    /**
     * Method to get the user properties from the SDK.
     *
     * @return user properties of the SDK.
     */
    @JvmStatic
    fun getUserProperties(): UserProperties {
        // Reading user properties is logged too, at info level, the same as setting them.
        XMediatorLogger.info(Category.xMediatorAdsInit) { getUserPropertiesMessage() }
        return XMediatorSdk.userProperties
    }

    /**
     * Method to trigger the SDK initialization with default [InitSettings].
     *
     * @param activity used to initialize the SDK.
     * @param appKey key that identifies the app.
     * @param initCallback Function that will be triggered when initialization finishes.
     */
    @JvmStatic
    fun startWith(activity: Activity, appKey: String, initCallback: (InitResult) -> (Unit)) =
        startWith(activity, appKey, InitSettings(), initCallback)

    /**
     * Method to set the SDK parameters and trigger the SDK initialization.
     *
     * @param activity used to initialize the SDK.
     * @param appKey key that identifies the app.
     * @param initSettings to configure the test and verbose mode.
     * @param initCallback Function that will be triggered when initialization finishes.
     */
    @JvmStatic
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit
    ) {
        // The init callback is wrapped so the finish message is logged before the caller's
        // callback runs. The start message is logged after initialize returns, so if initialize
        // finishes synchronously the finish log can appear before the start log.
        XMediatorSdk.initialize(activity, appKey, initSettings, { result ->
            onInitResult(initCallback, initSettings, result)
        })
        // This logs the raw test and verbose flags from the settings, while the finish log shows
        // the values after resolveModes.
        XMediatorLogger.info(Category.xMediatorAdsInit) { startWithMessage(initSettings) }
    }

    private fun provideEventTracker() = DIComponent.provideEventTracker()

    /**
     * Method to open the debugging suite of the SDK.
     *
     * @param context is needed to start the debugging suite activity.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        // A Context is enough here, unlike startWith, which needs an Activity.
        XMediatorSdk.openDebuggingSuite(context)
    }

    /**
     * The same initSettings passed to startWith is captured here, so the finish log resolves modes
     * from the caller's original settings.
     */
    private fun onInitResult(
        initCallback: (InitResult) -> Unit,
        initSettings: InitSettings,
        result: InitResult
    ) {
        // The message lambda runs only when logging happens, so resolveModes is only evaluated
        // then, and it is evaluated twice, once for test and once for verbose.
        XMediatorLogger.info(Category.xMediatorAdsInit) { initFinishedMessage(initSettings) }
        initCallback(result)
    }

    private fun provideInterstitial() = DIComponent.provideInterstitialAds()

    private fun provideAppOpen() = DIComponent.provideAppOpenAds()

    private fun provideRewarded() = DIComponent.provideRewardedAds()

    private fun provideBanner() = DIComponent.provideBannerAds()

    private fun provideNative() = DIComponent.provideNativeAds()

    private fun provideCMPProvider() = DIComponent.provideCMPProviderService()

    /**
     * The test and verbose values here are the caller's raw flags, before any override.
     */
    private fun startWithMessage(initSettings: InitSettings) =
        "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}"

    // Logs the test and verbose modes resolved from the settings
    private fun initFinishedMessage(initSettings: InitSettings) =
        "Init finished, test:${resolveModes(initSettings).test}, verbose: ${resolveModes(initSettings).verbose} " +
            if (DeveloperSettingsHelper.overrideTestMode != null) " (override)" else ""

    private fun setConsentInformationMessage() = "Called #setConsentInformation"

    private fun setUserPropertiesMessage() = "Called #setUserProperties"

    private fun getUserPropertiesMessage() = "Called #getUserProperties"

}
