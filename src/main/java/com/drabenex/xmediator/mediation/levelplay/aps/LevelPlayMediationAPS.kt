/*
 * Holds APS bid responses per slot id until an ad load uses them. The public setters wrap a
 * response in a JSON object keyed by its ad format and store it, replacing any earlier entry for
 * the same slot. setLevelPlayAPSNetworkDataFor removes the entry and hands it to
 * LevelPlay.setNetworkData under "APS", so each stored response is applied at most once.
 */
package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.kCategory
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlay.AdFormat
import java.util.concurrent.ConcurrentHashMap
import kotlin.Pair
import org.json.JSONException
import org.json.JSONObject

object LevelPlayMediationAPS {

    /**
     * A ConcurrentHashMap lets setters and the consuming call work on the map from different
     * threads.
     */
    private val responsesBySlot = ConcurrentHashMap<String, JSONObject>()

    @JvmStatic
    @Throws(JSONException::class)
    fun setBannerResponse(slotId: String, response: JSONObject) {
        storeResponse(slotId, AdFormat.BANNER to response)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun setInterstitialResponse(slotId: String, response: JSONObject) {
        storeResponse(slotId, AdFormat.INTERSTITIAL to response)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun setRewardedResponse(slotId: String, response: JSONObject) {
        storeResponse(slotId, AdFormat.REWARDED to response)
    }

    /**
     * Consumes the stored response for [slotId], if any, and applies it to LevelPlay.
     * @param slotId the slot to consume the APS response for; no-op if null or no matching response was found.
     */
    internal fun setLevelPlayAPSNetworkDataFor(slotId: String?) {
        val response = takeResponse(slotId) ?: return

        XMediatorLogger.info(Category.kCategory) { "APS setting params for slotId $slotId" }
        LevelPlay.setNetworkData("APS", response)
    }

    @Throws(JSONException::class)
    private fun storeResponse(slotId: String, pair: Pair<AdFormat, JSONObject>) {
        // The log message reports "replacing" when the slot already has an entry, and "adding"
        // otherwise.
        XMediatorLogger.info(Category.kCategory) {
            "APS ${if (responsesBySlot[slotId] == null) "adding" else "replacing"} response for slotId $slotId"
        }
        // The stored value is a new object holding one key, pair.first.toString(), whose value is
        // the given response; this wrapped form is what later goes to LevelPlay.
        responsesBySlot[slotId] = JSONObject().apply {
            put(pair.first.toString(), pair.second)
        }
    }

    private fun takeResponse(slotId: String?): JSONObject? {
        // A null slot id yields null, which makes the caller return without touching LevelPlay.
        slotId ?: return null
        // remove both reads and deletes the entry, so a second call for the same slot returns null
        // until a setter stores a new response.
        return responsesBySlot.remove(slotId)
    }
}
