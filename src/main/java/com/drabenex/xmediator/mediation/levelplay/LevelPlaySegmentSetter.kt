/*
 * Builds a LevelPlaySegment from a user custom property map and sends it to LevelPlay only when
 * its segment data differs from the last data sent. Four reserved keys map to typed segment
 * setters, and every other key becomes a custom property. A value of the wrong type is skipped
 * silently. The last sent data is kept across calls, so repeating the same properties makes no new
 * SDK call.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.segment.LevelPlaySegment

internal object LevelPlaySegmentSetter {

    /**
     * Holds the segment data of the last segment actually passed to LevelPlay.setSegment.
     */
    private var lastSegmentData: ArrayList<*> = ArrayList<Any>()

    fun updateSegment(userCustomProperties: Map<String, Any?>) {
        val segment = LevelPlaySegment()
        applySegmentParams(segment, userCustomProperties)

        val segmentData = segment.segmentData
        // ArrayList equality compares the lists element by element, so an equal segment is skipped
        // without logging.
        if (segmentData == lastSegmentData) return

        LevelPlay.setSegment(segment)
        XMediatorLogger.info(Category.getCategory()) { setSegmentMessage(segmentData) }

        // This check uses the same type filters as the setters. When more properties pass these
        // filters than appear in segmentData, a debug message lists them all.
        val loggableProperties = collectLoggableProperties(userCustomProperties)
        if (loggableProperties.size > segmentData.size) {
            XMediatorLogger.debug(Category.getCategory()) { customPropertiesExceededMessage(loggableProperties) }
        }

        // Updated only after setSegment, so a skipped call keeps the older data for the next
        // comparison.
        lastSegmentData = segmentData
    }

    /**
     * Matching is by exact key. For example, "level" to 5 calls setLevel(5), while "level" to 5L
     * is dropped because a Long is not an Int.
     */
    private fun applySegmentParams(segment: LevelPlaySegment, userCustomProperties: Map<String, Any?>) {
        userCustomProperties.forEach { (key, value) ->
            when (key) {
                PAYING -> segment.setPayingValue(value)
                IAP_TOTAL -> segment.setIapTotalValue(value)
                LEVEL -> segment.setLevelValue(value)
                SEGMENT_NAME -> segment.setSegmentNameValue(value)
                else -> segment.setCustomProperty(key, value)
            }
        }
    }

    /**
     * Mirrors the type checks in the setters below, so the list holds every property that was
     * offered to the segment.
     */
    private fun collectLoggableProperties(userCustomProperties: Map<String, Any?>) = buildList {
        userCustomProperties.forEach { (key, value) ->
            when (key) {
                PAYING -> {
                    if (value is Boolean) add(PAYING to value.toString())
                }

                IAP_TOTAL -> {
                    if (value is Double) add(IAP_TOTAL to value.toString())
                }

                LEVEL -> {
                    if (value is Int) add(LEVEL to value.toString())
                }

                SEGMENT_NAME -> {
                    if (value is String) add(SEGMENT_NAME to value)
                }

                else -> {
                    if (value is String) {
                        add(key to value)
                    }
                }
            }
        }
    }

    /**
     * This setter and the ones below act only on a value of the expected type and ignore anything
     * else, null included.
     */
    private fun LevelPlaySegment.setPayingValue(value: Any?) {
        if (value is Boolean) {
            setPaying(value)
        }
    }

    private fun LevelPlaySegment.setIapTotalValue(value: Any?) {
        if (value is Double) {
            setIapTotal(value)
        }
    }

    private fun LevelPlaySegment.setLevelValue(value: Any?) {
        if (value is Int) {
            setLevel(value)
        }
    }

    private fun LevelPlaySegment.setSegmentNameValue(value: Any?) {
        if (value is String) {
            setSegmentName(value)
        }
    }

    private fun LevelPlaySegment.setCustomProperty(key: String, value: Any?) {
        if (value is String) {
            setCustom(key, value)
        }
    }

    private fun setSegmentMessage(segmentData: ArrayList<*>) =
        "Set segment: $segmentData"

    private fun customPropertiesExceededMessage(loggableProperties: List<Pair<String, Any>>) =
        "Segment custom properties are exceeded: $loggableProperties"

    /**
     * These four keys are reserved; any other key is treated as a custom property.
     */
    private const val PAYING = "paying"
    private const val IAP_TOTAL = "iap_total"
    private const val LEVEL = "level"
    private const val SEGMENT_NAME = "segment_name"
}
