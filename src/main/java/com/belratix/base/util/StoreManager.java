/*
 * Routes in-app purchases through one store object, which instance() creates on first use as a
 * GoogleStoreManager. Callers start with beginPurchaseFlow or the public buyItem, which store a
 * Delegate and pass the product and count to the subclass's abstract buyItem. The subclass reports
 * back through processTransaction, processTransactionResponse and transactionCanceled, and each of
 * these forwards to the stored delegate. The last two clear the delegate afterwards, so one
 * delegate serves one transaction. A default delegate is installed when a callback arrives and
 * none is set.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;

import com.belratix.base.BitakHubManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.view.ChooseStoreView;

import java.util.HashMap;
import java.util.List;

public abstract class StoreManager {
    /**
     * Created by instance() on the first call; every later call returns this same object.
     */
    private static StoreManager instance;

    /**
     * Only its size is read here: readyForTransaction reports false while it is null or empty.
     */
    protected HashMap<?, ?> products;
    protected boolean hasProductsOnSale = false;
    /**
     * Receives the outcome of the purchase in progress; set by buyItem or setDelegate and cleared
     * after a response or cancellation.
     */
    protected Delegate delegate;

    public static boolean IAP_DEBUG_BLOCKING_OUR_SERVER = false;
    public static boolean IAP_DEBUG_BLOCKING_ONSTART_PING = false;
    public static boolean IAP_DEBUG_BLOCKING_CONFIRMATION = false;

    public static StoreManager instance() {
        if (instance == null) {
            instance = new GoogleStoreManager();
        }

        return instance;
    }

    //
    // Method that should be override from subclass
    //
    public abstract boolean isIAPSupported();
    public abstract void resetIAPSupported();
    public abstract void setContext(Activity activity);
    public abstract void setProductInfos(List<ProductInfo> productInfos);
    public abstract void ping(Context context);
    /**
     * Implemented by the store subclass to start the purchase; callers go through the
     * three-argument overload so the delegate is set first.
     */
    protected abstract boolean buyItem(String productIdentifier, int count);

    //
    // Implementation of methods in this class
    //
    private void setDefaultDelegate() {
        // Installs the fallback only when nothing is listening, so a delegate set by a caller is
        // never replaced.
        if (delegate == null) {
            setDelegate(new Delegate() {
                @Override
                public void processTransaction() { }
                @Override
                public void processTransactionResponse(StormHashMap response) { }
                @Override
                public void transactionCanceled(boolean userCanceled) {
                    // The processing indicator is hidden on every cancellation, but the failure
                    // dialog appears only when the user did not cancel.
                    ViewUtil.setProcessing(false);
                    if (!userCanceled) {
                        MessageDialogView.getView(CallCenter.getGameActivity(),
                                "header_failure.png", "Purchase failed. Please try again.",
                                null, null, null).show();
                    }
                }
            });
        }
    }

    public boolean buyItem(String productIdentifier, int count, Delegate delegate) {
        // Set before the subclass call so callbacks for this purchase reach this delegate; it
        // replaces any delegate still waiting from an earlier purchase.
        this.delegate = delegate;

        return buyItem(productIdentifier, count);
    }

    /**
     * When the payment hub sells this product the player first picks the store in
     * ChooseStoreView, which then starts the purchase; otherwise the purchase starts here. False
     * means no purchase was started.
     */
    public boolean beginPurchaseFlow(String productIdentifier, int count, boolean qaIAP, Delegate delegate) {
        // qaIAP is only passed on to ChooseStoreView; the direct path below does not use it.
        if (BitakHubManager.canUseBitakHubWithIdentifier(productIdentifier)) {
            new ChooseStoreView(CallCenter.getGameActivity(), productIdentifier, count, qaIAP, null, delegate).show();
            return true;
        }

        return buyItem(productIdentifier, count, delegate);
    }

    //
    // Getters & Setters
    //
    public boolean hasProductsOnSale() {
        return hasProductsOnSale;
    }

    public void setHasProductsOnSale(boolean hasProductsOnSale) {
        this.hasProductsOnSale = hasProductsOnSale;
    }

    public boolean readyForTransaction() {
        // For example, a map holding no products gives size 0 and so false.
        return (this.products != null) && (this.products.size() > 0);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public Delegate delegate() {
        return this.delegate;
    }

    //
    // Delegate Methods
    //
    void processTransaction() {
        // setDefaultDelegate leaves delegate non-null, so the check below always passes and the
        // fallback handles callbacks no caller asked for.
        setDefaultDelegate();
        if (delegate != null) {
            delegate.processTransaction();
        }
    }

    void processTransactionResponse(StormHashMap response) {
        setDefaultDelegate();
        if (delegate != null) {
            delegate.processTransactionResponse(response);
            // Cleared after the final result so a later callback with no new delegate gets the
            // default handling.
            delegate = null;
        }
    }

    void transactionCanceled(boolean userCanceled) {
        setDefaultDelegate();
        if (delegate != null) {
            delegate.transactionCanceled(userCanceled);
            // Cleared for the same reason as after a response: a cancellation also ends the
            // transaction.
            delegate = null;
        }
    }

    //
    // Interface Definition
    //
    public interface Delegate {
        public void processTransaction();
        public void processTransactionResponse(StormHashMap response);
        public void transactionCanceled(boolean userCanceled);
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void close() { /* optional implementation */ }
}
