/*
 * Tile for an item the player cannot use yet. setup draws the base tile at half opacity, labels
 * the required level, then picks the status panels. With an unlock cost of 0 no panel is shown.
 * Otherwise the unlock cost is shown together with either the maturity time or the purchase price.
 * A tap opens UnlockDialogView, with the current activity as its callback, only when the item has
 * an unlock cost, the layout has an unlock panel and that activity implements
 * ItemUnlockedProtocol. Every panel view may be null and is checked before use.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class MarketLockedItemView extends MarketItemViewBase{
    protected TextView unlockLevelLabel;
    protected View costView;
    protected ImageView costImage;
    protected TextView costLabel;
    protected View unlockView;
    protected TextView unlockCost;
    protected View  maturityView;
    protected TextView maturityValueLabel;
    protected TextView maturityPeriodLabel;
    
    public MarketLockedItemView(Context context) {
        super(context);

        this.unlockLevelLabel = (TextView) this.findViewById(R.id.unlock_level_label);
        this.costView = this.findViewById(R.id.cost_view);
        this.costImage = (ImageView) this.findViewById(R.id.cost_image);
        this.costLabel = (TextView) this.findViewById(R.id.cost_label);
        this.unlockView = this.findViewById(R.id.unlock_view);
        this.unlockCost = (TextView) this.findViewById(R.id.unlock_cost);
        this.maturityView = this.findViewById(R.id.maturity_view);
        this.maturityValueLabel = (TextView) this.findViewById(R.id.maturity_value_label);
        this.maturityPeriodLabel = (TextView) this.findViewById(R.id.maturity_period_label);

        this.itemButton.setUsePrivateDrawable(true);
    }

    @Override
    protected int getLayout() {
        return R.layout.market_locked_item_view;
    }

    @Override
    public void itemButtonPressed(View v) {
        // With a zero unlock cost, or a layout without an unlock panel, the tap does nothing.
        if (this.item.unlockFp() > 0 && this.unlockSupported()) {
           
            // The cast requires the current activity to be an S8Activity; the dialog opens only if
            // it also implements the unlock callback protocol.
            S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
            if (activity instanceof ItemUnlockedProtocol) {
                UnlockDialogView dialog = new UnlockDialogView(this.getContext(), this.item, (ItemUnlockedProtocol)activity);
                dialog.show();
            }
        }
    }

    /**
     * Unlock support comes from the layout: it exists only if unlock_view was inflated.
     */
    protected boolean unlockSupported() {
        return this.unlockView != null;
    }

    public void setup(Object data) {
        super.setup(data);
        // Non-Item data left item null in the base setup, so nothing more is drawn.
        if (this.item == null) {
            return;
        }
        // 0x7F is 127 of 255, about half opacity.
        this.itemButton.setAlpha(0x7F);
        if(this.itemButtonBackgr != null)
        {
            this.itemButtonBackgr.setAlpha(0x7F);
        }

        if (this.unlockLevelLabel != null) {
            // A minLevel of exactly 1000 is shown as "Goal"; any other value, for example 12,
            // gives "Level 12".
            if (this.item.minLevel == 1000) {
                this.unlockLevelLabel.setText("Goal");
            } else {
                this.unlockLevelLabel.setText("Level " + Integer.toString(this.item.minLevel));
            }
        }
        if (this.item.unlockFp() == 0) {
            // Hidden Item
            if (this.unlockView != null) this.unlockView.setVisibility(View.INVISIBLE);
            if (this.costView != null) this.costView.setVisibility(View.INVISIBLE);
            if (this.maturityView != null) this.maturityView.setVisibility(View.INVISIBLE);
        } else {
            // Unlockable Item
            if (this.unlockView != null) this.unlockView.setVisibility(View.VISIBLE);
            // Both detail panels start hidden, and at most one of them is shown below.
            if (this.costView != null) this.costView.setVisibility(View.INVISIBLE);
            if (this.maturityView != null) this.maturityView.setVisibility(View.INVISIBLE);
            if (this.unlockCost != null) this.unlockCost.setText(StringUtil.stringWithAmount(this.item.unlockFp()));
            
            // Only contracts, crops and trees with a positive maturity show their maturity; every
            // other unlockable item shows its price.
            if (this.item.maturity > 0 && (this.item.isContract() || this.item.isCrop() || this.item.isTree()) ) {
                if (this.maturityView != null) {
                    this.maturityView.setVisibility(View.VISIBLE);
                }
                // The list must hold at least two entries, the value and then the period, or get
                // throws IndexOutOfBoundsException.
                List<String> maturity = this.item.maturityStrings();
                if (this.maturityValueLabel != null) this.maturityValueLabel.setText(maturity.get(0));
                if (this.maturityPeriodLabel != null) this.maturityPeriodLabel.setText(maturity.get(1));
            } else {
                if (this.costView != null) {
                    this.costView.setVisibility(View.VISIBLE);
                }
                // mutate gives this view its own drawable state, so the alpha change does not
                // reach other users of the same drawable.
                if (this.costImage != null) this.costImage.getDrawable().mutate();
                if (this.costImage != null) this.costImage.getDrawable().setAlpha(0x7F);
                // A positive favorCost is shown with the gem icon; otherwise the coin cost is
                // shown.
                if (this.item.favorCost > 0) {
                    if (this.costImage != null) S8Bitmap.setImageResource(this.costImage, R.drawable.gem_xsmall);
                    if (this.costLabel != null) this.costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
                } else {
                    if (this.costImage != null) S8Bitmap.setImageResource(this.costImage, R.drawable.coins_xsmall);
                    if (this.costLabel != null) this.costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
                }
            }
        }

        this.itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
        if(RootAppBase.PETSHOP_STORY())
        {
            // Resource id 0 removes the button background in the pet shop story.
            this.itemButton.setBackgroundResource(0);
        }
    } 
}
