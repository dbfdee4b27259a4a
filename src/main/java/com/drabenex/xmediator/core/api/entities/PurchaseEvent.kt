/*
 * Holds one purchase's amount, currency and optional product and transaction details, and prints
 * all five fields in toString.
 */
package com.drabenex.xmediator.core.api.entities

class PurchaseEvent(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
    val transactionId: String?
) {
    @JvmOverloads
    constructor(amount: Double, currency: String, sku: String?, name: String? = null) : this(
        amount,
        currency,
        sku,
        name,
        null
    )

    override fun toString(): String {
        return "PurchaseEvent(" +
            "amount=$amount" +
            ", currency=$currency" +
            ", sku=$sku" +
            ", name=$name" +
            ", transactionId=$transactionId" +
            ")"
    }
}
