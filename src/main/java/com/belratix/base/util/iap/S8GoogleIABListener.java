/*
 * Receives every result S8GoogleIAB reports: each method gets a success flag, then a message
 * (empty, null or an error text), then any purchases involved, which are null on most failures.
 */
package com.belratix.base.util.iap;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface S8GoogleIABListener {
    public void onBillingSetup(boolean success, @Nullable String errorMessage);
    public void onPurchase(boolean status, @Nullable String transactionID, @Nullable List<Purchase> receipt);
    public void onConsumePurchase(boolean status, @Nullable String transactionID, @Nullable Purchase purchase);
    void onQueryInventory(boolean billingResultStatus, @Nullable String responseMessage, @Nullable List<Purchase> purchases);
}
