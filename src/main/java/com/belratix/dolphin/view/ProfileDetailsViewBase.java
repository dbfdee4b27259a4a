/*
 * Inflates a profile layout into a RelativeLayout, keeps references to its labels and optional
 * subviews, and wires the name and avatar buttons to open dialogs. The name dialog is given this
 * view as its delegate, so closing it calls dialogDidClose and then refresh. refresh fills the
 * labels only when profileId is "me", reading level, experience, neighbours and karma from the
 * shared GameContext user info. dealloc releases the avatar and karma star images and drops view
 * references, so refresh must not run after it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.Deallocable;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * Subclasses can swap the layout through getLayout; the fields are found by id once in the
 * constructor and reused by refresh.
 */
public class ProfileDetailsViewBase extends RelativeLayout implements Refreshable, DialogView.Delegate, Deallocable {

	protected String profileId;
	protected TextView farmerNameLabel;
	protected TextView levelLabel;
	protected TextView experienceLabel;
	protected TextView neighborLabel;
	protected TextView karmaStarLabel;
	protected TextView gemLabel;
	protected TextView coinLabel;
	protected S8ImageView avatarImageView;
	
	protected View noNameView;
	protected View hasNameView;

	protected Button happinessInfoButton;
	protected View scrollView;
	protected ImageView karmaStarsView;
	
	public ProfileDetailsViewBase(Context context, String profileId) {
		super(context);
		this.profileId = profileId;

		// getLayout is called from the constructor, so an override runs before any subclass field
		// initialisers and must not depend on them.
		S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);		

		// findViewById returns null for ids the layout lacks; refresh uses farmerNameLabel,
		// levelLabel, neighborLabel, noNameView and hasNameView without null checks, so a layout
		// shown for "me" needs all of them.
		noNameView = findViewById(R.id.has_no_name);
		hasNameView = findViewById(R.id.has_a_name);
		farmerNameLabel = (TextView) findViewById(R.id.farmer_name_label);
		levelLabel = (TextView) findViewById(R.id.level_label);
		experienceLabel = (TextView) findViewById(R.id.experience_label);
		
		neighborLabel = (TextView) findViewById(R.id.neighbor_label);
		karmaStarLabel = (TextView) findViewById(R.id.karma_star_label);
		
		avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
		karmaStarsView = (ImageView) findViewById(R.id.karma_stars_view);
		
		if (noNameView != null) {
			// When the no-name panel exists, its choose_name_button must exist too, or
			// setOnClickListener throws.
			View chooseNameButton = noNameView.findViewById(R.id.choose_name_button);
			chooseNameButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					chooseNameButtonPressed();
				}
			});
		}
		
		if (hasNameView != null) {
			View changeNameButton = hasNameView.findViewById(R.id.change_name_button);
			// The change button opens the same dialog as the choose button.
			changeNameButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					chooseNameButtonPressed();
				}
			});
		}
		
		View button = findViewById(R.id.avatar_button);
		if (button != null) {
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					chooseAvatarButtonPressed();
				}
			});
		}
	}
	
	protected int getLayout() {
		return R.layout.profile_details_view;
	}
	
	/**
	 * Shown without a delegate, so closing the avatar dialog does not trigger refresh from here.
	 */
	public void chooseAvatarButtonPressed() {
		ChangeAvatarDialogView dialog = new ChangeAvatarDialogView(getContext());
		dialog.show();
	}
	
	public void chooseNameButtonPressed() {
		ChangeUserNameDialogView dialog = new ChangeUserNameDialogView(getContext());
		// Passing this as delegate makes the dialog's close call dialogDidClose, which refreshes
		// the labels.
		dialog.show(this);
	}

	/**
	 * Only image views, panels and buttons are cleared; the text labels stay referenced.
	 */
	public void dealloc() {
		scrollView = null;
		
		// images
		ImageUtil.deallocImageView(avatarImageView);
		avatarImageView = null;
		ImageUtil.deallocImageView(karmaStarsView);
		karmaStarsView = null;
		
		noNameView = null;
		hasNameView = null;
		happinessInfoButton = null;
		
	}

	@Override
	public void dialogDidClose(View dialog) {
		refresh();
	}
	
	public void refresh() {
		if ("me".equals(profileId)) {
			UserInfo userInfo = GameContext.instance().userInfo;
			// levelSchedule is indexed by level minus one and its entry parsed from toString,
			// which throws if it is not an integer string; level 3 reads index 2, and an entry of
			// 500 with 420 experience shows 80 XP.
			int nextLevelXp = Integer.parseInt(GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1).toString());
			
			farmerNameLabel.setText(userInfo.name);
			// A null or empty name shows the choose-name panel; any other name shows the
			// change-name panel.
			if (userInfo.name == null || userInfo.name.length() <= 0) {
				noNameView.setVisibility(View.VISIBLE);
				hasNameView.setVisibility(View.INVISIBLE);
			}
			else {
				noNameView.setVisibility(View.INVISIBLE);
				hasNameView.setVisibility(View.VISIBLE);
			}
			
			if (avatarImageView != null) {
				avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(userInfo.avatar));
			}
			
			levelLabel.setText(String.valueOf(userInfo.getLevel()));
			if (experienceLabel != null) {
				experienceLabel.setText(StringUtil.stringWithAmount(nextLevelXp-userInfo.experience) + " XP");
			}
			
			float density = getResources().getDisplayMetrics().density;
			
			// neighbors
			String neighbors = (userInfo.groupSize - 1) + " Neighbors";
			neighborLabel.setText(neighbors);
			
			//karma
			int maxWidth = (int) (density * 105.0f);
			// The bar is at most 105 dp wide in pixels, scaled by karma level over the maximum; at
			// density 2, level 3 of 5 gives 210 * 3 / 5 = 126 px, truncated to an int.
			int projectedWidth = (int) ((float) (maxWidth * KarmaHelper.getKarmaLevel(userInfo.karmaAmount)) / KarmaHelper.getKarmaMaxLevel());
			
			if (karmaStarsView != null) {
				karmaStarsView.getLayoutParams().width = projectedWidth;
			}
			
			if (karmaStarLabel != null) {
				karmaStarLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(userInfo.karmaAmount)));
			}
		}
	}

}
