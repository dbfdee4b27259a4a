/*
 * Builds a dialog that announces a newly reached rank of an achievement. Construction stores the
 * achievement and rank, inflates the layout, wires the okay button to dismiss, fills the views
 * through configureView and plays a sound. configureView writes a sentence from the rank's name
 * and threshold and loads the icon and badge images. It then fills three reward slots. An item
 * reward goes in the centre; otherwise gems or cash go on the left and experience on the right.
 * The static factory returns null instead of a dialog when given no achievement.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.AchievementRank;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class AchievementUnlockedDialogView extends DialogView {
	 
	 /**
	  * Set once in init, before configureView reads them; rank selects which AchievementRank of
	  * the achievement is shown.
	  */
	 protected Achievement achievement;
	 protected int rank;
	 
	 protected TextView achievementDetailLabel;
	 protected S8ImageView achievementImageView;
	 protected S8ImageView badgeImageView;
	 protected View okayButton;
	 protected View rewardViewLeft;
	 protected View rewardViewRight;
	 protected View rewardViewCenter;
	 
	 
	 /**
	  * Reads the AchievementRank for the stored rank number and needs every view field already
	  * looked up. It returns early, leaving the layout's defaults, when no achievement is set.
	  */
	 private void configureView() {
			 if (achievement==null)return;
			 
			 AchievementRank rankObject = achievement.achievementRank(rank);
			 
			 // Set achievement Detail Label
			 String achivementDetailString = String.format(Locale.ENGLISH, achievement.unlockText, StringUtil.stringWithAmount(rankObject.threshold));
			 // unlockText is first filled with the threshold, then placed in the sentence. The
			 // rank name comes from the zero-based list, so rank 2 reads entry 1.
			 String labelText = String.format(Locale.ENGLISH, "You earned the %s %s %s by %s!", GameContext.instance().appConstants.achievementRankNames.get(rankObject.rank - 1), achievement.name, getContext().getResources().getString(ResourceHelper.getString("achievement")), achivementDetailString);
			 achievementDetailLabel.setText(labelText);
			 
			 // Set achievement image
			 String fileName = String.format(Locale.ENGLISH, "icon_%d.png", achievement.type());
			 achievementImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(fileName));
			 
			 // Set badge image depending on rank 
			 fileName = String.format(Locale.ENGLISH, "rank_%d.png", rank);
			 badgeImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(fileName));
			 
			 // Reward display
			 rewardViewLeft.setVisibility(View.INVISIBLE);
			 rewardViewCenter.setVisibility(View.INVISIBLE);
			 rewardViewRight.setVisibility(View.INVISIBLE);
			 // An item reward takes priority; when rewardItemId is positive, the gem, cash and
			 // experience fields are not shown at all. If the item cannot be loaded, no reward
			 // slot is shown.
			 if (rankObject.rewardItemId>0){
				// reward of type item
				ItemBase item=ItemBase.loadById(rankObject.rewardItemId);
				if (item!=null){
					 setupRewardViewWithImageUrl(rewardViewCenter, ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath), item.name);
					 rewardViewCenter.setVisibility(View.VISIBLE);
				}
			 }
			 else {
				 // rewards for gems or cash, and experience
				 if (rankObject.rewardFavorPoints>0){
					 //left, gems
					 setupRewardViewWithImage(rewardViewLeft, R.drawable.gem_small, StringUtil.stringWithAmount(rankObject.rewardFavorPoints));
					 rewardViewLeft.setVisibility(View.VISIBLE);
				 }
				 else if (rankObject.rewardCash>0){
					 //left, cash
					 setupRewardViewWithImage(rewardViewLeft, R.drawable.coins_small, StringUtil.stringWithAmount(rankObject.rewardCash));
					 rewardViewLeft.setVisibility(View.VISIBLE);
				 }
				 // Experience is checked separately from the left slot, so it can appear next to
				 // gems or cash, or alone.
				 if (rankObject.rewardExperience>0){
					 //right, exp
					 setupRewardViewWithImage(rewardViewRight, R.drawable.exp_small, StringUtil.stringWithAmount(rankObject.rewardExperience));
					 rewardViewRight.setVisibility(View.VISIBLE);
				 }
				 
			 }
	 }
	 
	 public AchievementUnlockedDialogView(Context context, Achievement achievementObject, int rankNum) {
		 super(context);		 
		 init(achievementObject, rankNum);
	 }
	 
	 /**
	  * Callers must handle a null result when the achievement is null; the rank number is passed
	  * through unchecked.
	  */
	 public static AchievementUnlockedDialogView viewWithAchievement(Context context, Achievement achievementObject, int rank) {
		 if(achievementObject == null) return null;
		 
		 return new  AchievementUnlockedDialogView(context, achievementObject, rank);
	 }
	 
	 /**
	  * The order matters: the fields must be set and the views found before configureView runs.
	  * The sound plays each time a dialog is built, even if it is never shown.
	  */
	 protected void init(Achievement achievementObject, int rankNum) {
		 this.achievement = achievementObject;
		 this.rank = rankNum;
		 
		 S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("achievement_unlocked_dialog_view"), this, true);
		 
		 achievementDetailLabel = (TextView) findViewById(ResourceHelper.getId("achievement_detail_label"));
		 achievementImageView = (S8ImageView)findViewById(ResourceHelper.getId("achievement_image_view"));
		 badgeImageView = (S8ImageView)findViewById(ResourceHelper.getId("badge_image_view"));
		 okayButton = findViewById(R.id.okay_button);
		 rewardViewLeft = findViewById(ResourceHelper.getId("reward_view_left"));
		 rewardViewRight = findViewById(ResourceHelper.getId("reward_view_right"));
		 rewardViewCenter = findViewById(ResourceHelper.getId("reward_view_center"));
		 // The okay button only dismisses; the dialog itself grants nothing.
		 okayButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	dismiss();
	            }
	        });
		 
		 configureView();
		 
		 SoundEffect.play("level_up");
	 }
	 
	 /**
	  * Expects rewardView to contain children with ids reward_image (an S8ImageView) and
	  * reward_label. It makes the slot visible itself, and the label must exist here.
	  */
	 public void setupRewardViewWithImage(View rewardView, int imgResId, String labelText) {
	 	rewardView.setVisibility(View.VISIBLE);
	 	((S8ImageView)rewardView.findViewById(ResourceHelper.getId("reward_image"))).setImageResource(imgResId);
	 	TextView label = (TextView)rewardView.findViewById(ResourceHelper.getId("reward_label"));
	 	label.setText(labelText);
	 }

	 /**
	  * Same as setupRewardViewWithImage, but the image is fetched from a URL, and a slot without a
	  * reward_label child just shows the image.
	  */
	 public void setupRewardViewWithImageUrl(View rewardView, String url, String labelText) {
		 	rewardView.setVisibility(View.VISIBLE);
		 	((S8ImageView)rewardView.findViewById(ResourceHelper.getId("reward_image"))).setImageUrl(url);
		 	TextView label = (TextView)rewardView.findViewById(ResourceHelper.getId("reward_label"));
		 	if (label!=null){
		 		label.setText(labelText);
		 	}
		 }


}
