/*
 * Adapts the Moloco SDK's banner ads to the mediation BannerAdapter contract. load() checks that
 * the activity is still alive, then asks Moloco to create an MREC, tablet or standard banner,
 * passing this adapter as the creation callback. invoke() receives the result, keeps the banner,
 * starts loading it with the bid response and attaches a show listener. Load outcomes go to
 * loadListener and show events go to showListener; events are dropped while either listener is
 * null, so callers should set them before load(). destroy() detaches the show listener and
 * destroys whatever banner was created.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.loggerCategory
import com.drabenex.xmediator.mediation.moloco.utils.toLogMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

/**
 * The class also implements the Moloco creation callback type, so each Moloco.create* call gets
 * this instance, and invoke() later runs with either a banner or an AdCreateError.
 */
internal class MolocoBannerAdapter(
    private val loadParams: MolocoLoadParams,
    private val bannerSize: BannerSize,
    private val activityReference: WeakReference<Activity>
) : BannerAdapter, (Banner?, MolocoAdError.AdCreateError?) -> Unit {

    /**
     * Stays null until creation succeeds; while it is null, destroy() does nothing.
     */
    private var banner: Banner? = null

    /**
     * Set to the created Moloco banner; stays null if creation fails.
     */
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Nothing in this class changes it, so it stays false.
     */
    override var networkImpressionAware: Boolean = false

    override fun load() {
        XMediatorLogger.debug(Category.loggerCategory) { loadLogMessage() }

        // The activity is held only weakly; if it has been collected, load fails at once with
        // MISSING_ACTIVITY and Moloco is never called.
        if (activityReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }

        // Mrec and Tablet have their own factories; every other BannerSize falls through to the
        // standard banner.
        when (bannerSize) {
            BannerSize.Mrec -> Moloco.createMREC(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )
            BannerSize.Tablet -> Moloco.createBannerTablet(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )
            else -> Moloco.createBanner(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.loggerCategory) { destroyLogMessage() }
        // Detach the show listener first, so no show events reach showListener once the banner is
        // being destroyed.
        banner?.setAdShowListener(null)
        banner?.destroy()
    }

    override fun invoke(molocoBanner: Banner?, error: MolocoAdError.AdCreateError?) {
        when (molocoBanner) {
            null -> {
                // If creation fails without an error object, fallbacks fill in: code -100, name
                // UNKNOWN_ERROR and a generic description.
                val code = error?.errorCode ?: -100
                val molocoApiMessage = error?.name ?: "UNKNOWN_ERROR"
                val description = error?.description ?: "Moloco didn't return specific error"

                XMediatorLogger.info(Category.loggerCategory) { creationFailedMessage(molocoApiMessage, code, description) }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = code,
                        errorName = molocoApiMessage,
                        message = description
                    )
                )
            }
            else -> {
                XMediatorLogger.debug(Category.loggerCategory) { bannerCreatedMessage() }
                // The banner is stored before load starts, so destroy() can release it even while
                // loading; load results arrive on the listener from createLoadListener().
                banner = molocoBanner
                banner?.load(loadParams.bidResponse, createLoadListener())
                banner?.setAdShowListener(createShowListener())
                // The banner itself is the view handed to the mediation layer; it is assigned
                // right after the load request, before any load result arrives.
                view = banner
            }
        }
    }

    private fun loadLogMessage() = "Adapter load() called"

    /**
     * The first parameter receives the Moloco error name and the second the numeric error code.
     */
    private fun creationFailedMessage(code: String, errorCode: Int, description: String) =
        "Failed to create banner: $code - code: $errorCode - description: $description"

    private fun bannerCreatedMessage() = "Banner created successfully"

    private fun destroyLogMessage() = "Adapter destroy() called"

    private fun createLoadListener() =
        object : AdLoad.Listener {

            // The error type's enum ordinal becomes adapterCode, so the third constant yields 2,
            // and the constant's name becomes errorName; reordering that enum changes the reported
            // codes.
            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.info(Category.loggerCategory) { molocoAdError.toLogMessage() }

                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = molocoAdError.errorType.ordinal,
                        errorName = molocoAdError.errorType.name,
                        message = molocoAdError.description
                    )
                )
            }

            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdLoadSuccess" }

                // A default AdapterLoadInfo is sent; nothing from molocoAd is forwarded.
                loadListener?.onLoaded(AdapterLoadInfo())
            }
        }

    private fun createShowListener() =
        object : BannerAdShowListener {

            override fun onAdHidden(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdHidden" }
                showListener?.onDismissed()
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdClicked" }
                showListener?.onClicked()
            }

            // Show failures report the enum ordinal as the code and the type name as the message;
            // the error description is not forwarded.
            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.error(Category.loggerCategory) { molocoAdError.toLogMessage() }
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        adapterCode = molocoAdError.errorType.ordinal,
                        message = molocoAdError.errorType.name
                    )
                )
            }

            // Only logs; showListener is not told about a successful show here.
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdShowSuccess" }
            }
        }
}
