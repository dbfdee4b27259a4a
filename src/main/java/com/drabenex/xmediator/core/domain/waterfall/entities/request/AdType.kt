/*
 * Ad formats, each paired with the lowercase string written for it, e.g. "app_open".
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType(val value: String) {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    APP_OPEN("app_open"),
    NATIVE("native"),
}
