package com.drabenex.xmediator.core.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.domain.native_.NativeComponent

/**
 * This class is used as an anchor view to place all Advertisement UI components on top of it.
 * All of the modifiable fields are views that can be placed inside the root view.
 */
class NativeView(val root: View) {

    /**
     * This label represents the title of the Advertisement
     */
    var title: TextView? = null

    /**
     * This label represents the body of the Advertisement
     */
    var body: TextView? = null

    /**
     * This label represents the advertiser of the Advertisement.
     */
    var advertiser: TextView? = null

    /**
     * This view represents the icon image of the ad.
     */
    var icon: ImageView? = null

    /**
     * This view represents the optional media-content view of the ad.
     */
    var media: ViewGroup? = null

    /**
     * This view will contain the ad options view.
     */
    var options: ViewGroup? = null

    /**
     * This button represents a clickable action that the user can perform.
     */
    var callToAction: Button? = null

    /**
     * This view represents the star-rating that should be displayed.
     */
    var starRating: ViewGroup? = null

    /**
     * This label represents the store from where the ad should be installed.
     */
    var store: TextView? = null

    /**
     * This label represents the price that the ad should be installed.
     */
    var price: TextView? = null

    /**
     * This view represents the ad indicator that should be displayed.
     */
    var adBadge: View? = null

    /**
     * The result holds one component for each view that is set, so a field left null is left out
     * of the set. A view with only title and callToAction set gives exactly TITLE_LABEL and
     * CALL_TO_ACTION_BUTTON. The set is rebuilt on each call, so later field changes need a new
     * call.
     */
    fun components(): Set<NativeComponent> =
        mutableSetOf<NativeComponent>().apply {
            title?.let { add(NativeComponent.TITLE_LABEL) }
            body?.let { add(NativeComponent.BODY_LABEL) }
            advertiser?.let { add(NativeComponent.ADVERTISER_LABEL) }
            icon?.let { add(NativeComponent.ICON_IMAGE_VIEW) }
            options?.let { add(NativeComponent.OPTIONS_VIEW) }
            media?.let { add(NativeComponent.MEDIA_VIEW) }
            callToAction?.let { add(NativeComponent.CALL_TO_ACTION_BUTTON) }
            starRating?.let { add(NativeComponent.STAR_RATING_VIEW) }
            store?.let { add(NativeComponent.STORE_LABEL) }
            price?.let { add(NativeComponent.PRICE_LABEL) }
            adBadge?.let { add(NativeComponent.AD_BADGE) }
        }
}
