/*
 * Fills a market item tile for the production list. On top of what MarketItemView.setup sets, it
 * shows the quantity, income scaled by mastery, the XP reward, the cost with a matching gem or
 * coin icon, and the thumbnail.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FactoryItemView extends MarketItemView
{
	/**
	 * Field initializers run right after super(context) returns, so this lookup happens after the
	 * superclass constructor and before this constructor's body.
	 */
	protected TextView quantityLabel = (TextView)findViewById(R.id.quantity_label);

	public int getBackgroundImageId()
	{
		return R.drawable.thumbnail_backgr_cookfront;
	}
	
	protected int getLayout()
	{
		return R.layout.factory_item_view;
	}
	
	public FactoryItemView(Context context)
	{
		super(context);
	}

	public void setup(Object data)
	{
		super.setup(data);

		if (this.item == null) return;

		// Income is shown only with a positive quantity. The mastery multiplier is cast to long
		// before the product, so a multiplier of 2 and income 15 shows "+30".
		if (this.item.quantity > 0)
		{
			quantityLabel.setText("x" + StringUtil.stringWithAmount(this.item.quantity));

			if (incomeLabel != null)
			{
				incomeLabel.setText("+" + StringUtil.stringWithAmount((long) UserItemMastery.incomeMultiplier(this.item.id) * this.item.income));
			}
		}

		// XP adds experience and harvestExperience, so 10 and 5 show "+15 XP"; a total of zero
		// hides the label but keeps its space.
		if ((experienceLabel != null) && (this.item.experience + this.item.harvestExperience > 0))
		{
			experienceLabel.setVisibility(View.VISIBLE);
			experienceLabel.setText("+" + StringUtil.stringWithAmount(this.item.experience + this.item.harvestExperience) + " XP");
		}
		else if (experienceLabel != null)
		{
			experienceLabel.setVisibility(View.INVISIBLE);
		}

		// Items with a positive favorCost are priced in it with the gem icon; otherwise the coin
		// cost is shown.
		if (this.item.favorCost > 0)
		{
			if (costImage != null) S8Bitmap.setImageResource(costImage, R.drawable.factory_item_gems);
			if (costLabel != null)
			{
				costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
			}
		}
		else
		{
            if (costImage != null)  S8Bitmap.setImageResource(costImage, R.drawable.factory_item_coins);
			if (costLabel != null)
			{
				costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
			}
		}
		
		itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
	}
}
