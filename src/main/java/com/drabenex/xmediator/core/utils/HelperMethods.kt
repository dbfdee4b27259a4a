/*
 * Shared helpers for request and parse error messages, log categories, enum lookup by a mapped
 * property, shortcuts into WaterfallResult entries, and wrappers that convert thrown exceptions
 * into Either errors, default values or logged warnings. handleRequest relies on the message
 * builders and categories declared above it, and both safeCall overloads log through
 * XMediatorLogger.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallEntry
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal fun Throwable.requestFailedMessage() = "Request failed: ${javaClass.simpleName} - ${this.message}\n${this.stackTraceToString()}"
internal fun NullPointerException.parsingErrorMessage() = "Parsing error: $message"
internal fun NullPointerException.parsingErrorWithStack() = "Parsing error: $message. Stacktrace ${stackTrace.joinToString("|")}"

private val apiRequestCategory = Category("API-REQUEST")
private val dtoParseCategory = Category("DTO-PARSE")

internal val Category.Companion.ApiRequest get() = apiRequestCategory
internal val Category.Companion.DtoParse get() = dtoParseCategory

/**
 * Applied to a property getter such as an enum's code accessor, returns the first constant whose
 * mapped value equals value, or null when none matches; with several matches, declaration order
 * decides.
 */
internal inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().firstOrNull { this(it) == value }
}

internal val WaterfallResult.adNetwork
    get() = selectedItem?.adNetworkName

internal val WaterfallResult.mediationKey
    get() = selectedItem?.info?.mediationKey

/**
 * Unlike adNetwork and mediationKey, reads the first Item in the list rather than the selected
 * one, skipping other entry kinds; null when no Item exists.
 */
internal val WaterfallResult.networkName
    get() = items.filterIsInstance<WaterfallEntry.Item>().firstOrNull()?.info?.networkName

internal val WaterfallResult.subNetworkName
    get() = items.filterIsInstance<WaterfallEntry.Item>().firstOrNull()?.subNetworkName

internal inline val WaterfallEntry.Item.networkName: String
    get() = info.networkName

internal inline val WaterfallEntry.Item.mediationKey: MediationKey
    get() = info.mediationKey

/**
 * The NullPointerException branch must stay ahead of the Throwable branch: a null reached while
 * building the response is logged as a DTO parse failure and mapped to Unexpected, while any other
 * failure becomes SocketTimeout only for a socket timeout and Unexpected otherwise.
 */
internal suspend fun <T> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> =
    try {
        success(retrofitRequest())
    } catch (e: NullPointerException) {
        XMediatorLogger.error(Category.DtoParse) { e.parsingErrorMessage() }
        XMediatorLogger.debug(Category.DtoParse) { e.parsingErrorWithStack() }
        error(HttpError.Unexpected(e.message ?: ""))
    } catch (exception: Throwable) {
        XMediatorLogger.error(Category.ApiRequest) { exception.requestFailedMessage() }
        error(
            if (exception is SocketTimeoutException) HttpError.SocketTimeout
            else HttpError.Unexpected(exception.message ?: "")
        )
    }

/**
 * The difference of the two now() readings is taken as milliseconds; readings 1000 and 1250 give a
 * 250 ms duration.
 */
internal fun <T : Any> measureTimeAndReturn(timeProvider: TimeProvider, block: () -> T): Pair<Duration, T> {
    val start = timeProvider.now()
    val result = block()
    return Pair(
        (timeProvider.now() - start).toDuration(DurationUnit.MILLISECONDS),
        result
    )
}

// Yields Unit when func throws.
internal inline fun <T> safeCall(error: (Throwable) -> Unit = {}, func: () -> T): Any? =
    try {
        func()
    } catch (exception: Throwable) {
        // The callback runs before logging, so if it throws, the logs are skipped and that
        // exception escapes.
        error(exception)
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${exception.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
    }


/**
 * Unlike the overload above, no error callback is taken and the result keeps the type T, falling
 * back to defaultValue on any throwable.
 */
internal inline fun <T> safeCall(defaultValue: T, func: () -> T): T =
    try {
        func()
    } catch (exception: Throwable) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${exception.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
        defaultValue
    }

internal inline fun <reified T> Any.asTypeOrNull(): T? = (this as? T)
/**
 * Returns defaultValue both when the cast fails and when it yields null.
 */
internal inline fun <reified T> Any.asTypeOrDefault(defaultValue: T): T = (this as? T) ?: defaultValue

/**
 * Keeps the first dash-separated group, so "123e4567-e89b-..." becomes "123e4567".
 */
internal fun UUID.short(): String {
    return this.toString().split("-").first()
}

/**
 * Empty when no item is selected, so callers can log it unconditionally.
 */
internal fun WaterfallResult.successLogInfo(): String {
    return selectedItem?.let {
        "mediation: ${it.mediation.name} - ad network: ${it.adNetworkName} - iid: ${it.info.iid}"
    } ?: ""
}
