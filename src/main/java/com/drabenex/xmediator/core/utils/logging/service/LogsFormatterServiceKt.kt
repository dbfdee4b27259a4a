/*
 * Helpers for the log formatter that read the device country from the current configuration and
 * map levels to names and to RFC 3164 priority codes.
 */
@file:JvmName("LogsFormatterServiceKt")

package com.drabenex.xmediator.core.utils.logging.service

import android.content.Context
import android.os.Build
import com.drabenex.xmediator.core.utils.logging.Level

internal fun Context.getDeviceCountry(): String {
    // API levels below 24 only expose a single locale. Newer levels take the first entry of the
    // locale list, and any missing piece gives "".
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        resources?.configuration?.locale?.country.orEmpty()
    } else {
        resources?.configuration?.locales?.get(0)?.country.orEmpty()
    }
}

internal fun Level.toReadableName(): String {
    return when (this) {
        Level.DEBUG -> "DEBUG"
        Level.INFO -> "INFO"
        Level.WARN -> "WARN"
        Level.ERROR -> "ERROR"
        Level.NONE -> "NONE"
    }
}

/**
 * Adds a user-level facility (1 × 8) to the syslog severity, so INFO gives "14", ERROR "11", and
 * DEBUG or NONE "15".
 */
internal fun Level.toRfcCode(): String {
    return (
        when (this) {
            Level.INFO -> 6
            Level.WARN -> 4
            Level.ERROR -> 3
            else -> 7
        }
        + 8
        ).toString()
}
