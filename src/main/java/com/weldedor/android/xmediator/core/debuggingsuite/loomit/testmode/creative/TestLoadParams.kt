/*
 * Turns a string map of test settings into typed event times and error fields for a test-mode ad
 * load. The companion's createFrom reads each value by its key constant, parses numbers leniently,
 * fills in defaults and wraps the result as a success. The data class itself only carries the
 * values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Holds per-event times and optional load and present error data. A null time means the map gave
 * no usable value and develop mode did not supply a default; a null error field means no usable
 * value was given.
 */
data class TestLoadParams(
    val loadTime: Long,
    val openTime: Long?,
    val showTime: Long?,
    val impressionTime: Long?,
    val clickTime: Long?,
    val closeTime: Long?,
    val rewardTime: Long?,
    val exceptionTime: Long?,
    val loadErrorCode: Int?,
    val loadErrorName: String?,
    val presentErrorCode: Int?,
    val presentErrorName: String?,
    val developMode: Boolean = false,
    val presentErrorAdFormat: String? = null,
) {
    companion object {
        /**
         * These strings are the map keys createFrom reads, so changing one changes which incoming
         * setting is picked up.
         */
        const val KEY_LOAD_TIME = "load_time"
        const val KEY_OPEN_TIME = "open_time"
        const val KEY_SHOW_TIME = "show_time"
        const val KEY_IMPRESSION_TIME = "impression_time"
        const val KEY_CLICK_TIME = "click_time"
        const val KEY_CLOSE_TIME = "close_time"
        const val KEY_REWARD_TIME = "reward_time"
        const val KEY_EXCEPTION_TIME = "exception_time"
        const val KEY_LOAD_ERROR_CODE = "load_error_code"
        const val KEY_LOAD_ERROR_NAME = "load_error_name"
        const val KEY_PRESENT_ERROR_CODE = "present_error_code"
        const val KEY_PRESENT_ERROR_NAME = "present_error_name"
        const val KEY_DEVELOP_MODE = "develop_mode"
        const val KEY_PRESENT_ERROR_AD_FORMAT = "present_error_ad_format"

        /**
         * Never returns a failure despite the error type: a value that does not parse becomes null
         * and then takes its default. For example, {"develop_mode":"TRUE","click_time":"abc"}
         * gives clickTime 750, while the same map without develop_mode gives null. loadTime is 50
         * whenever it is missing or unparseable, in any mode.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, TestLoadParams> {
            // toBoolean is true only for "true" ignoring case, so "1" or "yes" leaves develop mode
            // off.
            val devMode = params[KEY_DEVELOP_MODE]?.toBoolean() ?: false
            // In develop mode, event timings that are not given fall back to preset delays
            return success(
                TestLoadParams(
                    loadTime = params[KEY_LOAD_TIME]?.toLongOrNull() ?: 50L,
                    openTime = params[KEY_OPEN_TIME]?.toLongOrNull() ?: if (devMode) 100L else null,
                    showTime = params[KEY_SHOW_TIME]?.toLongOrNull() ?: if (devMode) 100L else null,
                    impressionTime = params[KEY_IMPRESSION_TIME]?.toLongOrNull() ?: if (devMode) 500L else null,
                    clickTime = params[KEY_CLICK_TIME]?.toLongOrNull() ?: if (devMode) 750L else null,
                    closeTime = params[KEY_CLOSE_TIME]?.toLongOrNull() ?: if (devMode) 2000L else null,
                    rewardTime = params[KEY_REWARD_TIME]?.toLongOrNull() ?: if (devMode) 1500L else null,
                    exceptionTime = params[KEY_EXCEPTION_TIME]?.toLongOrNull(),
                    loadErrorCode = params[KEY_LOAD_ERROR_CODE]?.toIntOrNull(),
                    loadErrorName = params[KEY_LOAD_ERROR_NAME],
                    presentErrorCode = params[KEY_PRESENT_ERROR_CODE]?.toIntOrNull(),
                    presentErrorName = params[KEY_PRESENT_ERROR_NAME],
                    developMode = devMode,
                    presentErrorAdFormat = params[KEY_PRESENT_ERROR_AD_FORMAT],
                )
            )
        }
    }
}
