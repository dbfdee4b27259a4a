package com.drabenex.xmediator.core.domain.native_

/**
 * The parts a native ad's view can have.
 */
enum class NativeComponent {
    /**
     * These are the keys of LayoutResource.componentsResId, each mapped to a view id.
     */
    TITLE_LABEL,
    BODY_LABEL,
    ADVERTISER_LABEL,
    ICON_IMAGE_VIEW,
    OPTIONS_VIEW,
    MEDIA_VIEW,
    CALL_TO_ACTION_BUTTON,
    STAR_RATING_VIEW,
    STORE_LABEL,
    PRICE_LABEL,
    AD_BADGE,
}
