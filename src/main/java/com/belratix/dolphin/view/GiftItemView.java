/*
 * Market item tile using the gift layout; pressing it reports the item's id to the hosting
 * GiftActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;

public class GiftItemView extends MarketItemViewBase {

    public GiftItemView(Context context) {
        super(context);
    }

    protected int getLayout() {
        return R.layout.gift_item_view;
    }

    protected void itemButtonPressed(View v) {
        // Nothing happens when no item is bound or the host is not a GiftActivity.
        if ((item != null) && (getContext() instanceof GiftActivity)) {
            ((GiftActivity)getContext()).itemSelected(item.id);
        }
    }
}
