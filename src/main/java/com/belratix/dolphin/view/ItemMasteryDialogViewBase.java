/*
 * Builds the dialog shown when an item reaches a mastery rank. The constructor inflates the
 * layout, looks up the subviews and wires the OK button to dismiss, then init fills them from the
 * user's mastery record and the mastery definition. Dismissing the dialog opens an
 * ItemMasteryItemDialogView when the mastery has a reward item. The static
 * updateMasteryRatingIcons turns a rating into four active or inactive leaf icons, and it is
 * public so other views can draw the same rating.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class ItemMasteryDialogViewBase extends DialogView {

	/**
	 * Set by init before any null check and read by dismiss to decide on the follow-up dialog; it
	 * is null when init received null.
	 */
	protected ItemMastery itemMastery;
	protected TextView itemNameLabel;
	protected TextView firstMessageLabel;
	protected TextView secondMessageLabel;
	protected TextView thirdMessageLabel;
	protected S8ImageView itemImageView;
	protected ImageView level1MasteryImageView;
	protected ImageView level2MasteryImageView;
	protected ImageView level3MasteryImageView;
	protected ImageView level4MasteryImageView;
	protected ImageView coinsImageView;
	protected ImageView gemsImageView;
	protected ImageView experienceImageView;
	
	/**
	 * coinsView and gemsView are alternatives: init makes exactly one visible, based on
	 * rewardFavorPoints.
	 */
	protected View coinsView;
	protected View gemsView;
	protected View experienceView;
	protected TextView coinsLabel;
	protected TextView gemsLabel;
	protected TextView experienceLabel;
	
	public ItemMasteryDialogViewBase(Context context, UserItemMastery userItemMastery, ItemMastery itemMastery) {
		super(context);
		// Inflating with attachToRoot true makes the layout's children children of this dialog,
		// which the findViewById lookups below depend on.
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("item_mastery_dialog_view"), this, true);

		itemNameLabel = (TextView)this.findViewById(ResourceHelper.getId("item_name_label"));
		firstMessageLabel = (TextView)this.findViewById(ResourceHelper.getId("first_message_label"));
		secondMessageLabel = (TextView)this.findViewById(ResourceHelper.getId("second_message_label"));
		thirdMessageLabel = (TextView)this.findViewById(ResourceHelper.getId("third_message_label"));
		itemImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("item_image_view"));
		level1MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level1_mastery_image_view"));
		level2MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level2_mastery_image_view"));
		level3MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level3_mastery_image_view"));
		level4MasteryImageView = (ImageView)this.findViewById(ResourceHelper.getId("level4_mastery_image_view"));
		
		coinsView = this.findViewById(R.id.coins_view);
		gemsView = this.findViewById(R.id.gems_view);
		experienceView = this.findViewById(R.id.experience_view);
		coinsLabel = (TextView)this.findViewById(R.id.coins_label);
		gemsLabel = (TextView)this.findViewById(R.id.gems_label);
		experienceLabel = (TextView)this.findViewById(R.id.experience_label);

		this.findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemMasteryDialogViewBase.this.dismiss();
			}
		});
		
		// init runs last because it writes into the views found above.
		init(userItemMastery, itemMastery);
	}
	
	/**
	 * Builds both icon names from the prefix; for example, "large_" gives
	 * "leaf_mastery_large_active.png" and "leaf_mastery_large_inactive.png". Locale.ENGLISH keeps
	 * the formatting independent of the device locale.
	 */
	public static void updateMasteryRatingIcons(int rating, ImageView level1View, ImageView level2View, ImageView level3View, ImageView level4View, String prefix){
		updateMasteryRatingIcons(rating, level1View, level2View, level3View, level4View, String.format(Locale.ENGLISH,"leaf_mastery_%sactive.png", prefix), String.format(Locale.ENGLISH,"leaf_mastery_%sinactive.png", prefix));
	}
	
	/**
	 * The rating is the number of leaves lit from level1 onward, and the rest get the inactive
	 * icon. For example, rating 2 makes levels 1 and 2 active and levels 3 and 4 inactive. Ratings
	 * above 4 light all four leaves, and zero or negative light none.
	 */
	public static void updateMasteryRatingIcons(int rating, ImageView level1View, ImageView level2View, ImageView level3View, ImageView level4View, String activeIcon, String inactiveIcon){
		if(rating > 3){
			S8Bitmap.setImageResource(level1View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level2View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level3View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level4View, ImageUtil.getResourceIdByName(activeIcon));
		}else if(rating>2){
			S8Bitmap.setImageResource(level1View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level2View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level3View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level4View, ImageUtil.getResourceIdByName(inactiveIcon));
		}else if(rating > 1){
			S8Bitmap.setImageResource(level1View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level2View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level3View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level4View, ImageUtil.getResourceIdByName(inactiveIcon));
		}else if(rating > 0){
			S8Bitmap.setImageResource(level1View, ImageUtil.getResourceIdByName(activeIcon));
			S8Bitmap.setImageResource(level2View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level3View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level4View, ImageUtil.getResourceIdByName(inactiveIcon));
		}else{
			S8Bitmap.setImageResource(level1View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level2View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level3View, ImageUtil.getResourceIdByName(inactiveIcon));
			S8Bitmap.setImageResource(level4View, ImageUtil.getResourceIdByName(inactiveIcon));
		}
		
	}
	
	/**
	 * The dialog closes first, and the reward item dialog is shown afterwards; a rewardItemId of 0
	 * means there is no reward item.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		if(itemMastery != null && itemMastery.rewardItemId!=0){
			ViewUtil.showOverlay(new ItemMasteryItemDialogView(getContext(), itemMastery.rewardItemId));
		}
	}
	
	/**
	 * If the mastery record or definition is null, or no ItemBase matches the item id, it returns
	 * early and the views keep their inflated content.
	 */
	void init(UserItemMastery userItemMastery, ItemMastery itemMastery){
		this.itemMastery = itemMastery;
		if(userItemMastery == null)
			return;
		
		if(itemMastery == null)
			return;
		
		ItemBase itemBase = ItemBase.loadById(userItemMastery.itemId);
		if(itemBase == null)
			return;
		
		// For example, masteryLevel 3 on an item named Rose gives "Rank 3 of Rose".
		firstMessageLabel.setText("Rank " + userItemMastery.masteryLevel +" of " + itemBase.name);
		secondMessageLabel.setText("You've Earned:");	
		// The third line appears only for a positive recurring percent and is cleared otherwise,
		// so nothing stale remains.
		if(itemMastery.rewardRecurringPercent > 0){
			thirdMessageLabel.setText(getContext().getString(R.string.item_mastery_more_coins, itemMastery.rewardRecurringPercent, itemBase.name));
		}else{
			thirdMessageLabel.setText("");
		}
		
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath));
		
		// mutate gives the drawable its own state, so later changes to it do not affect other
		// drawables sharing the same resource. It only applies if a drawable is already present
		// right after setImageUrl.
		if(itemImageView.getDrawable()!= null){
			itemImageView.getDrawable().mutate();
		}

		// Favor points take precedence over cash. When they are positive, the gems row shows them
		// and the coins row is hidden; INVISIBLE keeps its layout space. Exactly 1 uses the
		// singular string and 2 or more the plural, so 5 gives "+5 " followed by the plural text.
		if (itemMastery.rewardFavorPoints > 0) {
			coinsView.setVisibility(View.INVISIBLE);
			gemsView.setVisibility(View.VISIBLE);
			String favorString = itemMastery.rewardFavorPoints > 1 ? getContext().getString(R.string.favor_points) : getContext().getString(R.string.favor_point);
			gemsLabel.setText(String.format(Locale.ENGLISH,"+%d %s", itemMastery.rewardFavorPoints, favorString));
		}else{
			coinsView.setVisibility(View.VISIBLE);
			gemsView.setVisibility(View.INVISIBLE);
			coinsLabel.setText("+" + StringUtil.stringWithAmount(itemMastery.rewardCash));
		}
		
		// The user's mastery level drives the four leaves, using the "large_" icon set.
		updateMasteryRatingIcons(userItemMastery.masteryLevel,
								   level1MasteryImageView, 
								   level2MasteryImageView,
								   level3MasteryImageView,
								   level4MasteryImageView,
								  "large_");
		// The experience line is always filled, even for zero, which gives "+0 XP".
		experienceLabel.setText("+" + itemMastery.rewardExperience + " XP");
	}
}
