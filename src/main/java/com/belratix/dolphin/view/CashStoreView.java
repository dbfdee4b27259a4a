/*
 * Dialog whose layout holds three fixed item rows for listing the cash store items. refresh
 * collects the matching items from the game context, orders them by display order, and assigns
 * them to the rows in that order.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.List;

public class CashStoreView extends DialogView {
    protected CashStoreItemView[] itemViews;
    
    public CashStoreView(Context context) {
        super(context);

        S8LayoutInflater.getInflater(context).inflate(R.layout.cash_store_view, this, true);
        
        itemViews = new CashStoreItemView[3];
        itemViews[0] = (CashStoreItemView)findViewById(R.id.item_view1);
        itemViews[1] = (CashStoreItemView)findViewById(R.id.item_view2);
        itemViews[2] = (CashStoreItemView)findViewById(R.id.item_view3);

        View closeButton = (ImageButton)findViewById(R.id.close_button);
        if(closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        
        refresh();
    }
    public void dismiss() {
        super.dismiss();
    }
    public void playTapSound() {
        AppBase.instance().playTapSound();
    }
    
    public void refresh() {
        List<Object> itemArray = new ArrayList<Object>();
        for(Object object : GameContext.instance().items.values()) {
            Item item = (Item)object;
            // Only items with category 99 and reward type 2 are listed.
            if (item.category == 99 && item.rewardType == 2) {
                itemArray.add(item);
            }
        }
        
        ItemBase.sortByDisplayOrder(itemArray);
        int i = 0;
        // Fills at most three rows, so any extra items are not shown. With two matching items,
        // rows 0 and 1 get them and the next loop, starting where this one stopped, hides row 2.
        for (i = 0; (i < itemViews.length) && (i < itemArray.size()); ++i) {
            itemViews[i].setVisibility(View.VISIBLE);
            itemViews[i].setItem((Item)itemArray.get(i));
        }
        
        // INVISIBLE keeps the space of each unused row, so the filled rows stay in place.
        for (; i < itemViews.length; ++i) {
            itemViews[i].setVisibility(View.INVISIBLE);
        }
    }
}
