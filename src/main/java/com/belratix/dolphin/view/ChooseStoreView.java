/*
 * Shows a dialog that offers one product through two purchase routes: the Google Play store
 * through StoreManager and the payment hub through BitakHubManager. The constructor inflates the
 * layout and wires the buttons. It then calls setupView, which stores the arguments and fills both
 * price labels from the product's Play billing details. Either purchase path turns on the shared
 * processing spinner and dismisses the dialog, while tapping the background or the close button
 * only dismisses it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.belratix.app.R;
import com.belratix.base.BitakHubManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.view.DialogView;

public class ChooseStoreView extends DialogView {

    private StoreManager.Delegate listener;
    private StormHashMap params;
    private String productId;
    private int quantity;
    private boolean qaIAP;
    private TextView regularAndroidPriceTextView, discountedPaymentHubPriceTextView;


    public ChooseStoreView(Context context, String productId, int quantity, boolean qaIAP, StormHashMap params, StoreManager.Delegate listener) {
        super(context);

        LayoutInflater layoutInflater = S8LayoutInflater.getInflater(context);
        layoutInflater.inflate(R.layout.choose_store_view, this, true);

        // The root view also dismisses on tap, so touching outside the buttons closes the dialog.
        findViewById(R.id.main_view).setOnClickListener(v -> dismiss());

        regularAndroidPriceTextView = (TextView) findViewById(R.id.regular_android_textview);
        discountedPaymentHubPriceTextView = (TextView) findViewById(R.id.payment_hub_textview);

        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());

        findViewById(R.id.phub_android_button).setOnClickListener(v -> buyWithGooglePlayStore());

        findViewById(R.id.phub_button).setOnClickListener(v -> buyWithBitak());

        // This must run after the text views are found above, because setupView writes the prices
        // into them.
        setupView(productId, quantity, qaIAP, params, listener);
    }

    private void buyWithBitak() {
        ViewUtil.setProcessing(true);
        // The callback's result decides whether the spinner stays on after the dialog closes.
        BitakHubManager.startBitak(productId, result -> {
            dismiss();
            ViewUtil.setProcessing(result);
        });
    }

    private void buyWithGooglePlayStore() {
        ViewUtil.setProcessing(true);

        // The dialog closes before the purchase starts; if buyItem returns false no purchase
        // began, so the spinner is turned off.
        dismiss();

        if (!StoreManager.instance().buyItem(productId, 1, listener)) {
            // Hide spinner
            ViewUtil.setProcessing(false);
        }
    }

    private void setupView(String productId, int quantity, boolean qaIAP, StormHashMap params, StoreManager.Delegate listener) {
        this.productId = productId;
        this.quantity = quantity;
        this.qaIAP = qaIAP;
        this.params = params;
        this.listener = listener;

        // Both labels read from this one details object for productId, the regular price through
        // localizedAndroidPrice and the other through localizedPrice.
        ProductDetails skuDetails = S8GoogleIAB.instance().getSkuDetails(this.productId);

        regularAndroidPriceTextView.setText(S8GoogleIAB.localizedAndroidPrice(skuDetails));
        discountedPaymentHubPriceTextView.setText(S8GoogleIAB.localizedPrice(skuDetails));
    }
}
