/*
 * Adapts a FullScreenCustomAdapter to the InterstitialAdapter contract for one Mintegral unit id.
 * onLoad checks that the weakly held activity is still alive and that no other interstitial
 * instance holds the same unit id. It then claims the id and forwards the load listener and
 * params. onShowed hands over the show listener before showing. The claim lives in a set shared by
 * all instances of this class, and only the instance that made it releases it, in onDestroy.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityReference: WeakReference<Activity>,
    private val fullScreenAdapter: FullScreenCustomAdapter
) : InterstitialAdapter() {

    companion object {
        /**
         * Shared across every interstitial instance. A unit id stays here from a successful claim
         * in onLoad until that instance's onDestroy, even if the SDK load later fails.
         */
        private val loadedUnitIds = hashSetOf<String>()
    }

    /**
     * Marks that this instance claimed the unit id. Without it, onDestroy on an instance rejected
     * as ALREADY_LOADED would free another instance's claim.
     */
    private var loaded: Boolean = false

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegralCategory) {
            "call onDestroy unitId: ${loadParams.unitId}"
        }
        if (loaded) {
            loadedUnitIds.remove(loadParams.unitId)
            fullScreenAdapter.destroy()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegralCategory) {
            "call onLoad unitId: ${loadParams.unitId}"
        }

        val activity = activityReference.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            XMediatorLogger.debug(Category.mintegralCategory) {
                "MISSING_ACTIVITY unitId: ${loadParams.unitId}"
            }

            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = "MISSING_ACTIVITY"))
        } else if (loadedUnitIds.contains(unitId)) {
            XMediatorLogger.debug(Category.mintegralCategory) {
                "ALREADY_LOADED unitId: ${loadParams.unitId}"
            }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = "ALREADY_LOADED"))
        } else {
            loaded = true
            loadedUnitIds += unitId
            startLoad(activity)
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.mintegralCategory) {
            "call onShowed unitId: ${loadParams.unitId}"
        }
        fullScreenAdapter.setShowListener(showListener)
        fullScreenAdapter.show()
    }

    override fun isReady(): Boolean {
        return fullScreenAdapter.isReady()
    }

    private fun startLoad(activity: Activity) {
        fullScreenAdapter.setLoadListener(loadListener)
        fullScreenAdapter.load(activity, loadParams)
    }
}
