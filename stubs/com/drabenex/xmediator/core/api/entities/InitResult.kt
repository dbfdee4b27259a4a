// Stand-in for the SDK's InitResult entity (not in the tree): what the init callback of
// XMediatorAds.startWith / XMediatorSdk.initialize receives when initialization finishes.
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    object Success : InitResult() {
        override fun toString() = "Success"
    }

    data class Error(val errorCode: Int, val message: String) : InitResult()
}
