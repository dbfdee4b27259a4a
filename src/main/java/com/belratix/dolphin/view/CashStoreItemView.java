/*
 * Shows one row of the cash store: how much cash an item converts to, plus its favor cost, and
 * buys the item when the buy button is tapped. setItem must be called before refresh or a tap,
 * since both read the item field.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.utilities.DialogManager;

public class CashStoreItemView extends RelativeLayout  {
    protected TextView pointsLabel;
    protected TextView priceLabel;
    protected Item item;
    
    public CashStoreItemView(Context context) {
        super(context);
        init();
    }
    
    public CashStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Both constructors run this, so rows created in code and rows inflated from XML both get
     * their child views and button listener.
     */
    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.cash_store_item_view, this, true);

        pointsLabel = (TextView)findViewById(R.id.points_label);
        priceLabel = (TextView)findViewById(R.id.price_label);
        
        findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                buttonClicked();
            }
        });
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    protected void buttonClicked() {
        playTapSound();
        // The purchase is refused with a dialog when the item costs more favor than the user
        // holds; an equal amount is allowed.
        if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
            return;
        }
        MarketActivityBase.buyItem(item.id);
        // In market tab mode the market view is refreshed after the purchase.
        if(CallCenter.getGameActivity().isMarketTabMode()) {
            CallCenter.getGameActivity().refreshMarketTabMode();
        }
    }

    public void refresh() {
        String text;
        if (GameContext.instance().cashRedemptionSchedule != null) {
            // With a redemption schedule, the label shows favor cost times the current-level
            // basis, e.g. cost 5 and basis 20 give 100 followed by the localized cash word.
            // Without a schedule it shows the item name.
            text = StringUtil.stringWithAmount(item.favorCost * GameContext.instance().userInfo.cashRedemptionBasisAtCurrentLevel());
            text = text + " " + getResources().getString(ResourceHelper.getString("s_cash"));
            pointsLabel.setText(text);
        } else {
            pointsLabel.setText(item.name);
        }
        priceLabel.setText(String.valueOf(item.favorCost));
    }
    
    public void setItem(Item item) {
        this.item = item;
        refresh();
    }
}
