/*
 * Failures from consent operations, with one subclass per operation. cmpCode stays null when there
 * is no provider code, as when no provider is found.
 */
package com.drabenex.xmediator.core.domain.cmp

sealed class CMPError(val cmpCode: Int?, val reason: String) {
    class ConsentGatheringFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class ShowPrivacyFormFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class RequirementsUpdateFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
}
