/*
 * Market tile that adds an item mastery panel to the base tile. setup shows the panel only when
 * the player's level reaches the mastery minimum in GameContext and that context has mastery tiers
 * for the item. It then reads the player's mastery for the item, sets a progress bar to a fraction
 * of 70 density-scaled units and lights one leaf icon per mastery level. updateMasteryRatingIcons
 * is static, so other code can draw the same four-leaf rating with small or large icons.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;

public class MarketMasteryItemView extends MarketItemView{
    protected ImageView foregroundImageView;
    protected ImageView backgroundImageView;
    protected View itemMasteryView;

    protected ImageView level1MasteryImageView;
    protected ImageView level2MasteryImageView;
    protected ImageView level3MasteryImageView;
    protected ImageView level4MasteryImageView;
    protected ImageView masteryProgress;
    
    public MarketMasteryItemView(Context context)
    {
        super(context);
        this.itemMasteryView = this.findViewById(ResourceHelper.getId("item_mastery_view"));
        this.level1MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level1_mastery_image"));
        this.level2MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level2_mastery_image"));
        this.level3MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level3_mastery_image"));
        this.level4MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level4_mastery_image"));
        this.masteryProgress = (ImageView)this.findViewById(R.id.progress_bar);
    }
    
    public int getBackgroundImageId()
    {
        return R.drawable.thumbnail_mastery_backgr;
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("market_mastery_item_view");
    }
    
    /**
     * Lights the first n icons for mastery level n and dims the rest, so level 2 lights I1 and I2.
     * Levels above 3 light all four, and levels of 0 or below light none. largeIcon picks the
     * large drawable pair.
     */
    public static void updateMasteryRatingIcons(int masteryLevel,ImageView I1,
                                                ImageView I2,
                                                ImageView I3,
                                                ImageView I4,
                                                boolean largeIcon)
    {
        final int masteryOnResId = (largeIcon)?R.drawable.leaf_mastery_large_active:R.drawable.leaf_mastery_active;
        final int masteryOffResId = (largeIcon)?R.drawable.leaf_mastery_large_inactive:R.drawable.leaf_mastery_inactive;
        if(masteryLevel > 3)
        {
            S8Bitmap.setImageResource(I1, masteryOnResId);
            S8Bitmap.setImageResource(I2, masteryOnResId);
            S8Bitmap.setImageResource(I3, masteryOnResId);
            S8Bitmap.setImageResource(I4, masteryOnResId);
        }
        else if(masteryLevel > 2)
        {
            S8Bitmap.setImageResource(I1, masteryOnResId);
            S8Bitmap.setImageResource(I2, masteryOnResId);
            S8Bitmap.setImageResource(I3, masteryOnResId);
            S8Bitmap.setImageResource(I4, masteryOffResId);
        }
        else if(masteryLevel > 1)
        {
            S8Bitmap.setImageResource(I1, masteryOnResId);
            S8Bitmap.setImageResource(I2, masteryOnResId);
            S8Bitmap.setImageResource(I3, masteryOffResId);
            S8Bitmap.setImageResource(I4, masteryOffResId);
        }
        else if(masteryLevel > 0)
        {
            S8Bitmap.setImageResource(I1, masteryOnResId);
            S8Bitmap.setImageResource(I2, masteryOffResId);
            S8Bitmap.setImageResource(I3, masteryOffResId);
            S8Bitmap.setImageResource(I4, masteryOffResId);
        }
        else
        {
            S8Bitmap.setImageResource(I1, masteryOffResId);
            S8Bitmap.setImageResource(I2, masteryOffResId);
            S8Bitmap.setImageResource(I3, masteryOffResId);
            S8Bitmap.setImageResource(I4, masteryOffResId);
        }
    }

    @Override
    public void setup(Object data) {
        super.setup(data);    
        if(this.item == null)
        {
            return;
        }
        // The panel stays hidden unless the level gate passes and mastery tiers exist for the
        // item.
        boolean showMasteryInfo = false;
        if(GameContext.instance().userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery)
        {
            // Both mastery maps are keyed by the item id as a string.
            ArrayList<ItemMastery> mastery = GameContext.instance().itemMastery.get(String.valueOf(this.item.id));
            if (mastery != null) {
                showMasteryInfo = true;
                // Progress starts at 0.1 so the bar is never empty; the tier fraction fills the
                // remaining 0.9.
                float progress = .1f;
                UserItemMastery userItemMastery = null;
                ItemMastery itemMastery = null;
                int masteryLevel = 0;                
                // A missing user mastery map or entry leaves the level at 0 and the bar at 0.1.
                if(GameContext.instance().userItemMastery != null)
                {
                    userItemMastery = GameContext.instance().userItemMastery.get(String.valueOf(this.item.id));
                }
                if (userItemMastery != null) {
                    masteryLevel = userItemMastery.masteryLevel;
                    // Levels above 3 are the maximum: the bar is full and the icon level is
                    // clamped to 4.
                    if(masteryLevel > 3)
                    {
                        progress = 1;
                        masteryLevel = 4;
                    }
                    else
                    {
                        // The tier at index masteryLevel supplies the threshold; a level at or
                        // past the end of the list has no tier and keeps progress at 0.1.
                        if(userItemMastery.masteryLevel < mastery.size())
                        {
                            itemMastery = mastery.get(userItemMastery.masteryLevel);
                        }                       
                        if (itemMastery != null) {
                            // Negative progress counts as 0 and thresholds below 1 count as 1,
                            // which avoids division by zero, and the fraction is capped at 1.
                            // Example: progress 30 with threshold 60 gives 0.5, times 0.9 is 0.45,
                            // so progress becomes 0.55.
                            progress += Math.min(((0f+Math.max(userItemMastery.masteryProgress,0))/Math.max(itemMastery.masteryThreshold,1f)) , 1f) * 9f / 10f;
                        }
                    }
                } 
                LayoutParams masteryProgressParams = (LayoutParams) this.masteryProgress.getLayoutParams();
                // Width is progress times 70 scaled by density, truncated to int: 0.55 at density
                // 2 gives 77 px, and a full bar gives 140 px.
                masteryProgressParams.width = (int) (progress * (this.getResources().getDisplayMetrics().density * 70));
                this.masteryProgress.setLayoutParams(masteryProgressParams);
                MarketMasteryItemView.updateMasteryRatingIcons(masteryLevel, this.level1MasteryImageView, this.level2MasteryImageView, this.level3MasteryImageView, this.level4MasteryImageView, false);
            }
        } 
        // Also runs when the level gate or the tier lookup fails, hiding a panel that an earlier
        // setup left visible.
        this.itemMasteryView.setVisibility(showMasteryInfo?View.VISIBLE:View.INVISIBLE);
  
    }
}
