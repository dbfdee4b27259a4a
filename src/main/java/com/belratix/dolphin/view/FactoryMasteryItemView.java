/*
 * Shows an item's mastery state (a progress bar, up to four rating icons and a next-level number)
 * on top of a factory item cell. `setup` runs the base setup first and then calls
 * `setupItemMasteryProgressBarView` when an item was set. That method reads the player level, the
 * item's mastery table and the user's mastery record from the shared `GameContext`. It turns them
 * into a bar fraction between 0.1 and 1, resizes the bar and toggles the mastery view.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;

public class FactoryMasteryItemView extends FactoryItemView {

  protected View itemMasteryView;
  protected ImageView level1MasteryImageView;
  protected ImageView level2MasteryImageView;
  protected ImageView level3MasteryImageView;
  protected ImageView level4MasteryImageView;
  
  /**
   * These lookups are field initializers, so they run after the superclass constructor has
   * returned and before this constructor's body.
   */
  protected View      masteryBarView = findViewById(R.id.mastery_progress);
  protected TextView  masteryLevelLabel = (TextView)findViewById(R.id.mastery_level_label);
  
  public FactoryMasteryItemView(Context context) {
    super(context);
  }
  
  protected int getLayout() {
    return R.layout.factory_mastery_item_view;
  }
  
  public void setup(Object model) {

    super.setup(model);
    // Base setup leaves `item` null when there is no item to show; the mastery view is then left
    // as it is.
    if (item == null) return;

    setupItemMasteryProgressBarView(item);
  }
  
  protected void setupItemMasteryProgressBarView(Item item)
  {
    // The mastery view stays hidden unless mastery data exists for this item
    boolean hideMasteryView = true;
    
    int playerLevel = GameContext.instance().userInfo.getLevel();
    
    // Below the minimum level the flag stays true and the view is hidden.
    if (playerLevel >= GameContext.instance().appConstants.minimumLevelForItemMastery) {
      ArrayList<ItemMastery> itemMastery = null;
      
      if (GameContext.instance().itemMastery != null) {
        // Mastery tables and user records are both keyed by the item id as a string.
        itemMastery = GameContext.instance().itemMastery.get(String.valueOf(item.id));
      }

      if (itemMastery != null) {
        UserItemMastery userItemMastery = null;
        
        if (null != GameContext.instance().userItemMastery) {
          userItemMastery = GameContext.instance().userItemMastery.get(String.valueOf(item.id));
        }
        
        ItemMastery nextLevelMastery = null;
        
        // Defaults when the user has no mastery record: bar 10% full, label "1", rating 0.
        float progress = 0.1F;
        int nextLevel = 1;
        int currentRating = 0;
        
        if (userItemMastery != null) {
          
          currentRating = userItemMastery.masteryLevel;
          
          // Any level above 3 counts as maxed: full bar, label 4, rating capped at 4 (level 5
          // shows rating 4).
          if (userItemMastery.masteryLevel > 3) {
            
            nextLevel = 4;
            progress = 10/10F;
            currentRating = 4;
          }
          
          else {
            
             nextLevel = userItemMastery.masteryLevel + 1;
             
             // The table is indexed by the current level, so the entry at index `masteryLevel`
             // holds the next level's threshold. Past the end of the table, progress stays 0.1.
             if (userItemMastery.masteryLevel < itemMastery.size()) {
               nextLevelMastery = itemMastery.get(userItemMastery.masteryLevel);
             }
             
             if (nextLevelMastery != null) {
               
               int w = userItemMastery.masteryProgress;
               
               // A negative progress counts as zero, and a threshold of zero or less becomes 1 so
               // the division cannot fail.
               if (w < 0) {
                 w = 0;
               }
               
               int max = nextLevelMastery.masteryThreshold;
               if (max <= 0) {
                 max = 1;
               }
               
               float ratio = (w + 0F) / max;
         
               if (ratio > 1) {
                 ratio = 1;
               }
               
               // Maps the ratio 0..1 onto 0.1..1.0 so the bar is never empty, e.g. progress 30 of
               // threshold 60 gives ratio 0.5 and fraction 0.55.
               progress = 0.1F + ratio * 9F / 10F;
             }
          }
        }
        
        View masteryProgressBarView = masteryBarView;
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)masteryProgressBarView.getLayoutParams();
        float originalLayoutWidthInPx = 87; // in dp!
        // The full bar width is 87 dp converted to pixels. At density 2 that is 174 px, so
        // fraction 0.55 gives a width of 95 px after truncation.
        float originalLayoutWidthInPxDensityCompensated = originalLayoutWidthInPx * getResources().getDisplayMetrics().density;
        layout.width = (int)(progress * originalLayoutWidthInPxDensityCompensated);
        masteryProgressBarView.setLayoutParams(layout);
        
        // Rating icons are updated only when all four image views are set.
        if ((level1MasteryImageView != null) && (level2MasteryImageView != null) && (level3MasteryImageView != null) && (level4MasteryImageView != null)) {
          ItemMasteryDialogViewBase.updateMasteryRatingIcons(currentRating, level1MasteryImageView, level2MasteryImageView, level3MasteryImageView, level4MasteryImageView, "");
        }

        // The label shows the level being worked towards, not the one reached.
        masteryLevelLabel.setText(String.valueOf(nextLevel));
        hideMasteryView = false;
      }
    }
    
    if (hideMasteryView) {
      if (itemMasteryView != null) {
        itemMasteryView.setVisibility(View.INVISIBLE);
      }
    }
    else {
      if (itemMasteryView != null) {
        itemMasteryView.setVisibility(View.VISIBLE);
      }      
    }
  }
  
}
