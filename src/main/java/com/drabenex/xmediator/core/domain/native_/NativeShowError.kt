/*
 * Reasons a native show fails: five singleton states and two cases carrying network details.
 */
package com.drabenex.xmediator.core.domain.native_

/**
 * Why a native ad could not be shown.
 */
sealed class NativeShowError {
    object NotLoaded : NativeShowError()
    object Loading : NativeShowError()
    object LoadFailed : NativeShowError()
    object Destroyed : NativeShowError()
    object InvalidAdapter : NativeShowError()
    data class ViewCreationFailed(val code: Int) : NativeShowError()
    data class RenderFailed(val adapterCode: Int?, val errorName: String?) : NativeShowError()

    /**
     * Singletons print their simple name, e.g. "Loading". The data classes generate their own
     * toString, which includes their fields.
     */
    override fun toString(): String = javaClass.simpleName
}
