/*
 * Market cell for one avatar item, or a "remove item" cell when setup receives null. The
 * constructor inflates the layout and wires the purchase button to buyItem and both item buttons
 * to tryOnItem. refresh picks a status icon (lock, coin price, gem price or checkmark) and shows
 * the cost view only for a selected item that still has a price. buyItem records a BuyItem change
 * event, deducts the balances locally, stores the item, notifies quests and refreshes the parent
 * views. avatarMarketTabView must be assigned before setup with a non-null item, and before any
 * tap or unlock callback.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AvatarItemView extends RelativeLayout implements Setupable, Refreshable, ItemUnlockedProtocol
{
    public static final float ITEM_HEIGHT = (float)100.0;
    public static final float ITEM_WIDTH = (float)100.0;
    
    public AvatarMarketTabView avatarMarketTabView;
    public Item item;
    
    private S8ImageButton itemButton;
    private S8ImageButton selectedItemButton;
    private TextView costLabel;
    private ImageView costImage;
    private View costView;
    private ImageView itemStatusImageView;
    
    public AvatarItemView(Context context)
    {
        super(context);
        // Inflates getLayout() into this view; all the findViewById lookups below depend on that
        // layout's ids.
        S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);
        this.itemButton = (S8ImageButton)findViewById(R.id.item_button);
        this.selectedItemButton = (S8ImageButton)findViewById(ResourceHelper.getId("selected_item_button"));
        this.costLabel = (TextView)findViewById(ResourceHelper.getId("cost_label"));
        this.costImage = (ImageView)findViewById(ResourceHelper.getId("cost_image"));
        this.costView = (View)findViewById(R.id.cost_view);
        
        this.itemStatusImageView = (ImageView)findViewById(ResourceHelper.getId("item_status_image_view"));
        
        ImageButton btn = (ImageButton)findViewById(ResourceHelper.getId("purchase_button"));
        btn.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                buyItem(view);
            }
        });
        
        // One listener serves both the normal and the selected button, so tapping either toggles
        // the same selection.
        OnClickListener listener = new OnClickListener()
        {
            public void onClick(View view)
            {
                tryOnItem(view);
            }
        };
        this.itemButton.setOnClickListener(listener);
        this.selectedItemButton.setOnClickListener(listener);
    }

    private boolean isUnlockable()
    {
        // An item is unlockable when it has a positive unlock cost, whatever the player's level.
        return (item != null && item.unlockFp() > 0);
    }

    private boolean isUnlocked()
    {
        GameContextBase context = GameContext.instance();
        // A null item counts as unlocked, as does one whose minimum level the player has reached
        // or that was unlocked explicitly.
        return (item == null || item.minLevel <= context.userInfo.getLevel() || item.isUnlocked());
    }

    private void playTapSound()
    {
        AppBase.instance().playTapSound();
    }

    public void adaptButtonEnabledState()
    {
        boolean enabled = isEnabled();
        itemButton.setEnabled(enabled);
        // Disabled buttons are drawn at half opacity (127 of 255).
        itemButton.setAlpha(enabled ? 255 : 127);
    }
    
    public void buyItem(View view)
    {
        boolean result = MarketActivityBase.checkIfUserCanBuyItem(item, 1, true, this.getContext());
        if (result)
        {
            GameContextBase context = GameContext.instance();
            // Pending cached quantity changes are flushed when the cost exceeds cash minus the
            // cached delta: with cash 500, a delta of 100 and a cost of 450, 450 > 400 triggers a
            // flush.
            if (item.cost > context.userInfo.cash - BoardManager.instance().cachedCashDelta())
            {
                BoardManager.instance().flushCachedQuantityChanges();
            }
            ChangeEvent.BuyItem change = new ChangeEvent.BuyItem();
            change.time = context.now();
            change.itemId = item.id;
            change.quantity = 1;
            context.addChangeEvent(change);
            
            // Balances change locally at once, alongside the queued change event, so the UI
            // reflects the purchase without waiting.
            context.userInfo.favorAmount = context.userInfo.favorAmount - item.favorCost;
            context.userInfo.totalSpentFavorPoints = context.userInfo.totalSpentFavorPoints + item.favorCost;
            context.userInfo.cash = (long)(context.userInfo.cash - item.cost);
            context.userInfo.totalSpentCash = (int)(context.userInfo.totalSpentCash + item.cost);
            
            BoardManager.instance().storeItem(item.id);
            
            QuestManager.instance().gainItem(item, 1);
            QuestManager.instance().spendCash((int)item.cost, item);
            SoundEffect.play("cash");
            
            refresh();
            
            avatarMarketTabView.avatarDisplayView.refresh();
            avatarMarketTabView.parentView.updateCoinsAndFavorPoints();
        }
    }

    /**
     * Clears the back-reference; refresh with an item, buyItem, tryOnItem and itemWasUnlocked all
     * dereference it afterwards.
     */
    public void dealloc()
    {
        avatarMarketTabView = null;
    }

    public int getLayout()
    {
        return ResourceHelper.getLayout("avatar_item_view");
    }

    @Override
    public boolean isEnabled()
    {
        // The tutorial may restrict categories; a null item is checked as id 0.
        int itemId = item != null ? item.id : 0;
        boolean allowed = TutorialParser.instance().categoryAllowed(itemId);
        return allowed && (isUnlocked() || isUnlockable());
    }

    /**
     * ItemUnlockedProtocol callback from the unlock dialog: the cell redraws, re-enables its
     * button and updates the parent's coin and favor display.
     */
    public void itemWasUnlocked(Item unlockedItem)
    {
        refresh();
        adaptButtonEnabledState();
        avatarMarketTabView.parentView.updateCoinsAndFavorPoints();
    }

    public void refresh()
    {
        boolean showPriceTag = false;
        // showPriceTag true means no price is due: a free item, the null cell, or an item already
        // in storage.
        if (item == null || (item.cost == 0 && item.favorCost == 0))
        {
            showPriceTag = true;
        }
        if (showPriceTag == false && item.getNumInStorage() > 0)
        {
            showPriceTag = true;
        }
        boolean isCurrentItem = false;
        if (item != null)
        {
            isCurrentItem = avatarMarketTabView.isItemSelected(item);
        }
        itemStatusImageView.setVisibility(View.VISIBLE);
        
        // Priority: the lock first, then a coin price, then a gem price, then a checkmark for the
        // selected item, and otherwise no icon.
        if (!isUnlocked()){
            S8Bitmap.setImageResource(itemStatusImageView, R.drawable.thumbnail_lock);
        }else if (!showPriceTag && item != null && item.cost > 0){
            S8Bitmap.setImageResource(itemStatusImageView, R.drawable.factory_item_coins);
            costLabel.setText(StringUtil.stringWithAmount(item.cost));
            S8Bitmap.setImageResource(costImage, R.drawable.coins_xsmall);
        }else if (!showPriceTag && item != null && item.favorCost > 0){
            S8Bitmap.setImageResource(itemStatusImageView, R.drawable.factory_item_gems);
            costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
            S8Bitmap.setImageResource(costImage, R.drawable.gem_xsmall);
        }else if (isCurrentItem) {
        	S8Bitmap.setImageResource(itemStatusImageView, ResourceHelper.getDrawable("thumbnail_checkmark"));
        }else{
            int visibility = View.INVISIBLE;
            this.itemStatusImageView.setVisibility(visibility);
        }
        
        // The cost view appears only for the selected item when a price is still due.
        if (!isCurrentItem || showPriceTag){
        	int visibility = View.INVISIBLE;
            this.costView.setVisibility(visibility);
        }else{
        	int visibility = View.VISIBLE;
            this.costView.setVisibility(visibility);
        }
    }

    public void setup(Object object)
    {
        item = (Item)object;
        if (object != null)
        {
            itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            selectedItemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }else{
        	// For the null cell only itemButton changes; selectedItemButton keeps whatever image
        	// it had.
        	itemButton.setImageResource(ResourceHelper.getDrawable("avatar_button_remove_item"));
        }
        refresh();
    }
    
    public void tryOnItem(View view)
    {
        playTapSound();
        if (item != null)
        {
            // An unlocked item toggles its selection, a locked but unlockable one opens the unlock
            // dialog with this cell as callback, and a locked item that cannot be unlocked does
            // nothing.
            if (isUnlocked())
            {
                if (avatarMarketTabView.isItemSelected(item))
                {
                    avatarMarketTabView.deselectItem(item);
                }else{
                    avatarMarketTabView.selectItem(item);
                }
            }
            else if (isUnlockable())
            {
                UnlockDialogView dialog = UnlockDialogView.viewWithItem(AppBase.instance().currentActivity(), item, this);
                dialog.show();
            }
        }
        else {
            // The null cell removes whatever item is currently worn.
            avatarMarketTabView.removeCurrentItem();
        }
    }
}
