/*
 * Builds Unity load options for one ad request and decides where the ad markup comes from. resolve
 * reports its result through a callback. A markup URL is fetched through the AdStringService, an
 * inline markup is used directly, and with neither the options carry no markup. Every options
 * object is tagged with the request id, and cancel stops a pending fetch through the service.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.unityLogTag
import com.unity3d.ads.UnityAdsLoadOptions

internal class AdLoadOptionsResolver(
    private val adStringService: AdStringService,
    private val loadParams: UnityLoadParams,
    private val unityRequestId: String
) {

    fun resolve(onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit) {
        val adStringUrl = loadParams.adStringUrl
        val adString = loadParams.adString

        // When both a URL and an inline markup are set, the URL wins and the inline string is
        // ignored.
        when {
            adStringUrl != null -> {
                requestAdMarkup(adStringUrl, onResult)
            }
            adString != null -> {
                loadWithMarkup(adString, onResult)
            }
            else -> {
                onResult(createLoadOptions().success())
            }
        }
    }

    fun cancel() {
        adStringService.cancel()
    }

    private fun requestAdMarkup(
        adStringUrl: String,
        onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit
    ) {
        // A failed fetch becomes a RequestFailed error that carries the exception message. On
        // success, the fetched text becomes the options' markup.
        adStringService.getAdString(adStringUrl) { result ->
            result.exceptionOrNull()?.let { exception ->
                onResult(AdapterLoadError.RequestFailed(100101, exception.message).error())
            } ?: result.getOrThrow().let { adMarkup ->
                createLoadOptions().also {
                    it.adMarkup = adMarkup
                }.also {
                    onResult(it.success())
                }
            }
        }
    }

    private fun loadWithMarkup(
        adMarkup: String,
        onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit
    ) {
        createLoadOptions().also {
            it.adMarkup = adMarkup
        }.also {
            onResult(it.success())
        }
    }

    /**
     * Each call returns a new object whose objectId is the request id given to the constructor,
     * and logs that id.
     */
    private fun createLoadOptions(): UnityAdsLoadOptions =
        UnityAdsLoadOptions().also {
            it.objectId = unityRequestId
            XMediatorLogger.debug(
                category = Category.unityLogTag,
                message = { "createAdLoadOptions: $unityRequestId" }
            )
        }
}
