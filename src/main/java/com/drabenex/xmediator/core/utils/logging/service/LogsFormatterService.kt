/*
 * Builds a log line by replacing each %{name} placeholder in a pattern with a value. A value is
 * looked up first in the per-call entries (category, both level forms, flattened message, and
 * timestamp parts when one is given), then in the cache that init fills, then from values computed
 * at call time (current time, user id, session id), and otherwise becomes "#". Until init has run,
 * cached keys such as app_version resolve to "#". For example, "[%{level}] %{message}" with INFO
 * and "a\nb" gives "[INFO] a | b".
 */
package com.drabenex.xmediator.core.utils.logging.service

import android.app.Application
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

internal class LogsFormatterService(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val application: Application,
    private val timeProvider: TimeProvider,
    private val userPropertiesService: UserPropertiesService,
    private val xifaProvider: XifaProvider,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
) {

    private val timestampFormat = SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH)
    /**
     * Gives seconds plus milliseconds with no separator, so 12:34:05.007 formats as "05007".
     */
    private val millisFormat = SimpleDateFormat("ssSSS", Locale.ENGLISH)
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Turns every line terminator into " | " so that one entry stays on one line; "\r\n" becomes "
     * |  | " because "\n" is replaced before "\r".
     */
    private fun prepareMessage(message: String): String {
        return message
            .replace("\n", " | ")
            .replace("\u000B", " | ")
            .replace("\u000C", " | ")
            .replace("\r", " | ")
            .replace("\u0085", " | ")
            .replace("\u2028", " | ")
            .replace("\u2029", " | ")
    }

    fun format(
        pattern: String,
        timestamp: Long?,
        level: Level,
        category: Category,
        message: String
    ): String {
        // Built fresh on each call, and it is checked before the cache, so these keys can never be
        // served from it.
        val keyValues = mutableMapOf(
            "category" to category.marker,
            "rfc3164_level" to level.toRfcCode(),
            "level" to level.toReadableName(),
            "message" to prepareMessage(message),

        ).apply {
            // With a null timestamp these keys stay absent, and the lookup below falls back to
            // timeProvider.now().
            timestamp?.let {
                put("rfc3164_timestamp", timestampFormat.format(timestamp))
                put("millis", millisFormat.format(timestamp))
            }
        }

        // Matches "%{" followed by one or more non-"}" characters and then "}", so an unclosed
        // "%{x" is copied through as literal text.
        val variablePattern = Pattern.compile("%\\{([^}]+)\\}")
        val matcher = variablePattern.matcher(pattern)
        val result = StringBuffer()

        while (matcher.find()) {
            val variable = matcher.group(1)
            if (variable != null) {
                val value = keyValues[variable] ?: cache[variable] ?: when (variable) {
                    "rfc3164_timestamp" -> timestampFormat.format(timeProvider.now())
                    "millis" -> millisFormat.format(timeProvider.now())
                    "user_id" -> userPropertiesService.userProperties.userId ?: ""
                    "session_id_short" -> sessionParamsRepository.sessionId.substringBefore("-")
                    "session_id" -> sessionParamsRepository.sessionId
                    else -> null
                } ?: "#"
                // Quoting keeps any "$" or "\" in a value literal instead of treating it as a
                // group reference.
                matcher.appendReplacement(result, Matcher.quoteReplacement(value))
            }
        }

        // Copies the text after the last placeholder, or the whole pattern if nothing matched.
        matcher.appendTail(result)
        return result.toString()
    }

    /**
     * Must finish before format can resolve these keys. Values are stored once and are not
     * refreshed later.
     */
    suspend fun init() {
        cache["test"] = test.toString()
        cache["verbose"] = verbose.toString()
        cache["platform"] = "Android"
        cache["app_version"] = appDetails.appVersion
        cache["sdk_version"] = appDetails.getSdkVersion()
        cache["app_key"] = appDetails.initializeKey
        cache["device_type"] = deviceProvider.getDeviceInfo().deviceType
        cache["os_version"] = deviceProvider.getDeviceInfo().systemVersion
        cache["country"] = application.getDeviceCountry()
        cache["xifa"] = xifaProvider.getXifa()
        // Keeps the text before the first "-", or the whole identifier if it has no dash.
        cache["xifa_short"] = xifaProvider.getXifa().substringBefore("-")
    }

    companion object {
        const val UNKNOWN = "#"
    }
}
