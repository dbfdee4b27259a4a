package com.drabenex.xmediator.mediation.moloco.utils

import com.moloco.sdk.publisher.MolocoAdError

/**
 * One log line for a Moloco error: its type, the type's code and Moloco's description.
 */
internal fun MolocoAdError.toLogMessage(): String =
    "MolocoAdError: ${errorType.name} - code: ${errorType.errorCode} - description: $description"
