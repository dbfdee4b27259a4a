/*
 * Builds one list row for an achievement from the current user's progress toward it.
 * setWithAchievement looks up the user's rank for the achievement's type. If that rank is the
 * achievement's maximum, the row shows a congratulation line and hides the status label. Otherwise
 * it works out how far the user is from the next rank's threshold and shows a pluralised hint plus
 * a "(current/threshold)" status. The icon and badge images are loaded from URLs built from the
 * type number and the rank number.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class AchievementRowView extends FrameLayout {
	protected S8ImageView achievementImageView;
	protected TextView nameLabel;
	protected TextView detailLabel;
	protected TextView statusLabel;
	protected S8ImageView badgeImageView;
	protected ImageView separatorView;
	
	public AchievementRowView(Context context) {
		super(context);
		init();
	}

	/**
	 * The layout is inflated straight into this frame, so each child lookup below depends on ids
	 * in that layout; an id missing from it leaves the matching field null.
	 */
	protected void init() {
		 S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("achievement_row_view"), this, true);
		 achievementImageView = (S8ImageView)findViewById(ResourceHelper.getId("achievement_image_view"));
		 nameLabel = (TextView)findViewById(R.id.name_label);
		 detailLabel = (TextView)findViewById(R.id.detail_label);
		 statusLabel = (TextView)findViewById(R.id.status_label);
		 badgeImageView = (S8ImageView)findViewById(ResourceHelper.getId("badge_image_view"));
		 separatorView = (ImageView)findViewById(R.id.separator_view);
	 }
	 
	 /**
	  * rankNumber is the user's current rank for this type. It picks the badge file and, below the
	  * max rank, which rank's threshold is the next goal.
	  */
	 public void setWithAchievement(Achievement achievement) {
		 int type = achievement.type();
		 int rankNumber = GameContext.instance().userAchievements().rankForType(type);
		 
		 // achievement image
		 String fileName = String.format(Locale.ENGLISH, "icon_%d.png", type);
		 String url = ImageUtilExtensions.achievementImageUrl(fileName);
		 achievementImageView.setImageUrl(url);
		 
		 // name
		 nameLabel.setText(achievement.name); 
		 // The width limit is scaled by screen density, so it stays the same physical width on
		 // every screen.
		 float nameMaxWidth = 150.0f * ScreenMetrics.density;
		 ScreenMetrics.adjustTextSizeToFitString(nameLabel, nameMaxWidth, achievement.name, 18);

		 // detail and status
		 if(achievement.maxRank() == rankNumber){
			 // Rank names are stored from index 0 while ranks count from 1, so rank 3 reads entry
			 // 2.
			 String detailText = "Congrats! You've earned the " + GameContext.instance().appConstants.achievementRankNames.get(rankNumber - 1) + " badge!";
			 detailLabel.setText(detailText);
			 statusLabel.setVisibility(View.INVISIBLE);
		 }
		 else{
			 // The next rank's threshold minus the user's current value gives the amount still
			 // needed, e.g. threshold 100 and current 75 leave 25.
			 int rankAmount = achievement.achievementRank(rankNumber + 1).threshold;			 
			 int currentValue = GameContext.instance().userAchievements.currentValueForType(type);
			 int remainingAmount = rankAmount -currentValue;
			 
			 // statusText is a format pattern that receives the formatted remaining amount.
			 String detailText = String.format(Locale.ENGLISH, achievement.statusText, StringUtil.stringWithAmount(remainingAmount));
			 // Plural markers are resolved by hand. With exactly 1 remaining, "(s)" and "(es)" are
			 // removed whole, so "1 tree(s)" becomes "1 tree". Any other amount only strips the
			 // parentheses, so "25 tree(s)" becomes "25 trees". That also removes any other
			 // parentheses in the text.
			 if(remainingAmount == 1){
				 detailText = detailText.replace("(s)", "");
				 detailText = detailText.replace("(es)", "");
			 }else{
				 detailText = detailText.replace("(", "");
				 detailText = detailText.replace(")", "");
			 }
			 
			 detailText += " to earn your next " + getContext().getResources().getString(ResourceHelper.getString("achievement")) + ".";
			 detailLabel.setText(detailText);
			 float detailMaxWidth = 280.0f * ScreenMetrics.density;
			 ScreenMetrics.adjustTextSizeToFitString(detailLabel, detailMaxWidth, detailText, 13);
			 statusLabel.setVisibility(View.VISIBLE);
			 // Shows progress against the next threshold, e.g. "(75/100)".
			 statusLabel.setText("(" + StringUtil.stringWithAmount(currentValue) + "/" + StringUtil.stringWithAmount(rankAmount) + ")");
		 }
		 
		 // achievement badge/rank
		 fileName = String.format(Locale.ENGLISH, "rank_%d.png", rankNumber);
		 url = ImageUtilExtensions.achievementImageUrl(fileName);
		 badgeImageView.setImageUrl(url);		 
	 }
}
