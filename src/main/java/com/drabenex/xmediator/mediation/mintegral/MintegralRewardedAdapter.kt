/*
 * Adapts a FullScreenCustomAdapter to the RewardedAdapter contract for one Mintegral unit id,
 * following the same flow as the interstitial adapter. onLoad needs a live activity and an
 * unclaimed unit id, then claims the id and forwards the load listener and params. onShowed wires
 * the reward and show listeners before calling show, so events raised while showing reach them.
 * The claim set belongs to this class's companion and is separate from the interstitial one, so
 * each class can claim the same unit id once.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import java.lang.ref.WeakReference

internal class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityReference: WeakReference<Activity>,
    private val fullScreenAdapter: FullScreenCustomAdapter
) : RewardedAdapter() {

    companion object {
        /**
         * Shared by every rewarded instance. An id is added in onLoad and removed only by the
         * onDestroy of the instance that claimed it.
         */
        private val loadedUnitIds = hashSetOf<String>()
    }

    /**
     * Guards onDestroy so that an instance which never claimed the id leaves the set and the
     * full-screen adapter untouched. That happens when the activity was gone or the id was already
     * taken.
     */
    private var loaded: Boolean = false

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegralCategory) {
            "MintegralRewardedAdapter#onDestroy unitId: ${loadParams.unitId}"
        }
        if (loaded) {
            loadedUnitIds.remove(loadParams.unitId)
            fullScreenAdapter.destroy()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegralCategory) {
            "MintegralRewardedAdapter#onLoad unitId: ${loadParams.unitId}"
        }

        val activity = activityReference.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            XMediatorLogger.debug(Category.mintegralCategory) {
                "MintegralRewardedAdapter#onLoad activity is null"
            }

            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = "MISSING_ACTIVITY"))
        } else if (loadedUnitIds.contains(unitId)) {
            XMediatorLogger.debug(Category.mintegralCategory) {
                "MintegralRewardedAdapter#onLoad ALREADY_LOADED"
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
            "MintegralRewardedAdapter#onShowed unitId: ${loadParams.unitId}"
        }

        fullScreenAdapter.setRewardListener(rewardListener)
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
