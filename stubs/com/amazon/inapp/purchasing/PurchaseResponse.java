// Stand-in for com.amazon.inapp.purchasing.PurchaseResponse of the Amazon In-App Purchasing API
// v1, which is not rebuilt here. Only the request status type that AmazonPurchaseDatabase stores
// (by ordinal) is given; nothing in this build makes a PurchaseResponse, so no Amazon purchase
// ever completes.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {

    private PurchaseResponse() {
    }

    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_ENTITLED
    }
}
