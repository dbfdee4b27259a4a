package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * The mediation an ad-quality monitored ad comes from.
 */
enum class AdQualityMediation {
    LEVELPLAY,
}
