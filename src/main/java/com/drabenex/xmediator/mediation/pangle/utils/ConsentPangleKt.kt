@file:JvmName("ConsentPangleKt")

package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig

/**
 * Takes the value only to match the other builder helpers; the builder is left unchanged.
 */
fun PAGConfig.Builder.applyChildDirected(value: Boolean?) {
    // Child-directed treatment is not applied to the Pangle config.
}

/**
 * Same mapping as ConsentPangle.setPangleConsent, but on a builder instead of the global config;
 * null sets nothing.
 */
fun PAGConfig.Builder.applyPaConsent(value: Boolean?) {
    value?.let {
        with(ConsentPangle) { it.toPangleConsentValue() }.also { setPAConsent(it) }
    }
}
