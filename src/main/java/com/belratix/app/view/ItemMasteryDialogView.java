/*
 * Item mastery dialog. It shows "Rank n of 4", the item name, and a promotion image named from the
 * mastery level capped at 4; level 2 gives mastery_promotion_2.png.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemMasteryDialogViewBase;

import java.util.Locale;

public class ItemMasteryDialogView extends ItemMasteryDialogViewBase
{
    protected ImageView promotionImageView;
    
    public ItemMasteryDialogView(Context context, UserItemMastery userItemMastery, ItemMastery itemMastery)
    {
        super(context, userItemMastery, itemMastery);
        
        promotionImageView = (ImageView)findViewById(R.id.promotion_image_view);
        
        ItemBase item = ItemBase.loadById(userItemMastery.itemId);
        // When no item loads for the id, the labels and the image keep whatever the base
        // constructor set.
        if(item!=null)
        {
            firstMessageLabel.setText(String.format(Locale.ENGLISH, "Rank %d of %d", userItemMastery.masteryLevel, 4));
            itemNameLabel.setText(item.name);
            
            String promotionImageName = String.format(Locale.ENGLISH, "mastery_promotion_%d.png", Math.min(userItemMastery.masteryLevel,  4));
            promotionImageView.setImageResource(ImageUtil.getResourceIdByName(promotionImageName));
        }
    }

}
