/*
 * Holds mutable user details: id, install date, purchase summary and custom properties. Only
 * customProperties is non-null, and it defaults to CustomProperties().
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

class UserProperties(
    userId: String? = null,
    installDate: Date? = null,
    purchaseSummary: InAppPurchaseSummary? = null,
    customProperties: CustomProperties = CustomProperties()
) {

    /**
     * Java cannot use the primary constructor's defaults, so this gives Java callers an
     * id-and-custom-properties form.
     */
    constructor(userId: String?, customProperties: CustomProperties) : this(
        userId,
        null,
        null,
        customProperties
    )

    var userId: String?

    var installDate: Date?

    var purchaseSummary: InAppPurchaseSummary?

    var customProperties: CustomProperties

    /**
     * Properties have no initializers, so each constructor value is assigned here.
     */
    init {
        this.userId = userId
        this.customProperties = customProperties
        this.purchaseSummary = purchaseSummary
        this.installDate = installDate
    }

    override fun toString(): String {
        return "[userId = $userId, installDate = $installDate, purchaseSummary = $purchaseSummary, customProperties = $customProperties]"
    }
}
