/*
 * Cell in a gift picker for food and similar items, built on the factory item view. `setup` sets
 * button padding by item kind, shows the gift quantity from the shared gift map and, in two app
 * variants, a singular or plural unit word. Pressing the item passes its id to the hosting
 * `GiftActivity`.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.GiftItem;

import java.util.HashMap;

public class FoodGiftItemView extends FactoryItemView
{
  /**
   * Field initializer, so the lookup runs after the superclass constructor returns and before this
   * constructor's body.
   */
  public TextView unitLabel = (TextView) findViewById(ResourceHelper.getId("unit_label"));
  
  public FoodGiftItemView(Context context)
  {
    super(context);
  }
  
  protected int getLayout()
  {
    return R.layout.food_gift_item_view;
  }

	protected void itemButtonPressed(View v) {
		// Presses are ignored unless the view's context is a `GiftActivity`.
		if (this.getContext() instanceof GiftActivity) {
			GiftActivity activity = (GiftActivity)this.getContext();
			activity.itemSelected(item.id);
		}
	}
  
  public void setup(Object model)
  {
    super.setup(model);
    if (item == null) return;
    
    float density = getResources().getDisplayMetrics().density;
    if (item.isConstructablePart() || item.isDisplay())
    {
      // dp values are converted to pixels with rounding, e.g. at density 1.5, 40 dp gives 60 px
      // and 66 dp gives 99 px.
      itemButton.setPadding(0, (int)(40 * density + 0.5f), 0, (int)(66 * density + 0.5f));
    }
    else
    {
      itemButton.setPadding(0, (int)(16 * density + 0.5f), 0, (int)(56 * density + 0.5f));
    }

    HashMap<String, GiftItem> userGiftItems = GameContext.instance().giftItems;
    
    if (userGiftItems != null)
    {
      // Gift items are keyed by item id as a string; the quantity label shows that entry's count.
      GiftItem giftItem = userGiftItems.get(String.valueOf(item.id));
      quantityLabel.setText(String.valueOf(giftItem.quantity));

      if (unitLabel != null)
      {
        // Unit words appear only in these two variants. A quantity of 1 or less gets the singular
        // form, e.g. 1 gives "Plate" and 3 gives "Plates".
        if(RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY())
        {
          if(item.isConstructablePart() || item.isDisplay())
          {
            String unitStr = (giftItem.quantity > 1) ? "Pieces" : "Piece";
            unitLabel.setText(unitStr);
          }
          else
          {
            String unitStr = (giftItem.quantity > 1) ? "Plates" : "Plate";
            unitLabel.setText(unitStr);
          }
        }
      }
    }
  }
  
  public int getBackgroundImageId()
  {
    return R.drawable.thumbnail_backgr_gift;
  }
}
