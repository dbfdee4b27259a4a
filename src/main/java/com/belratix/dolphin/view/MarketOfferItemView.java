/*
 * Offer tile that keeps the base item binding with its own layout and ignores taps on its buttons.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;

public class MarketOfferItemView extends MarketItemViewBase{
    public MarketOfferItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.market_offer_item_view;
    }

    @Override
    public void itemButtonPressed(View v) {
    }
}
