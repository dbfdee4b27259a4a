/*
 * Wraps the repository fetch with logging. It logs the URL, then either the first 100 characters
 * of the text or the error message. The caller gets a Result with the same value or throwable.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.loggerCategory

internal class AdStringServiceDefault(
    private val adStringRepository: AdStringRepository = AdStringRepositoryDefault(),
) : AdStringService {

    override fun getAdString(url: String, callback: (Result<String>) -> Unit) {
        XMediatorLogger.info(Category.loggerCategory) { "get adString with url $url" }
        // The callback runs on whatever thread the repository uses; the default repository
        // switches to the main thread.
        adStringRepository.getAdString(url) { result ->
            result
                .onSuccess { adString ->
                    XMediatorLogger.debug(Category.loggerCategory) { "success retrieving adString ${adString.take(100)}" }
                    callback(Result.success(adString))
                }
                .onFailure { throwable ->
                    XMediatorLogger.warning(Category.loggerCategory) { "get adString with url $url fail with error ${throwable.message}" }
                    callback(Result.failure(throwable))
                }
        }
    }

    override fun cancel() {
        // With the default repository this also cancels its scope, so this service cannot fetch
        // again afterward.
        adStringRepository.cancel()
    }
}
