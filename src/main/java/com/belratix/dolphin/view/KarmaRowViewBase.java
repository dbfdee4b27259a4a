/*
 * Row that shows one user's avatar, name, level and a karma star bar, plus a button that visits
 * that user. init inflates the layout into this view and caches the child views. setWithKarmaItem
 * fills those views from a map and stores the profile id, which the visit button later hands to
 * the hosting SocialActivity. The avatar, background and visit button are also exposed through the
 * promotion social-row protocol.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class KarmaRowViewBase extends LinearLayout implements PromotionAdSocialRowViewBase.SocialModelRowProtocol {
	/**
	 * Set by setWithKarmaItem; until then it is null, and visit passes whatever is stored.
	 */
	String profileId;
	protected S8ImageView avatarImageView;
	TextView nameLabel;
	TextView levelLabel;
	ImageView karmaStarsView;
	View goToFarmButton;
	private ImageView backgroundImageView;

	public KarmaRowViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KarmaRowViewBase(Context context) {
		super(context);
		init();
	}

	@Override
	public S8ImageView avatarImageView() {
		return avatarImageView;
	}

	@Override
	public ImageView backgroundImage() {
		return backgroundImageView;
	}

	protected void init() {
		// Inflating with attachToRoot true adds the layout's children to this view, so the
		// findViewById calls below find them.
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.karma_row_view, this, true);
		avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
		nameLabel = (TextView)findViewById(R.id.name_label);
		levelLabel = (TextView)findViewById(R.id.level_label);
		karmaStarsView = (ImageView)findViewById(R.id.karma_stars_view);
		goToFarmButton = findViewById(R.id.go_to_farm_button);
		goToFarmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				KarmaRowViewBase.this.visit(view);
			}
		});
		backgroundImageView = (ImageView)findViewById(R.id.background_image_view);
	}

	public void setWithKarmaItem(StormHashMap user) {
		profileId = user.getString("profileId");
		String name = user.getString("name");
		int level = user.getInt("level");
		int karma = user.getInt("karma");
		String avatar = user.getString("avatar");
		// The avatar and stars views are null-checked because they may be absent from the layout,
		// but nameLabel and levelLabel are used unchecked, so the layout must contain them.
		if(avatarImageView != null)
		  avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
		nameLabel.setText(name);
		levelLabel.setText("Level " + level);
		float scale = getResources().getDisplayMetrics().density;
		if(karmaStarsView != null){
		  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)karmaStarsView.getLayoutParams();
		  // Bar width is density × 105 × karmaLevel / maxLevel, e.g. density 2, level 3 of 5 gives
		  // 2 × 105 × 0.6 = 126 px. The float cast avoids integer division, which would otherwise
		  // produce 0. The cast of the layout params requires the stars view's parent to be a
		  // RelativeLayout.
		  params.width = (int)(scale * 105.0f * ((float)KarmaHelper.getKarmaLevel(karma) / KarmaHelper.getKarmaMaxLevel()));
		  karmaStarsView.setLayoutParams(params);
		}
	}

	/**
	 * Casts the context to SocialActivity, so the row must be created with that activity as its
	 * context or a ClassCastException follows.
	 */
	public void visit(View view) {
		((SocialActivity)getContext()).visit(profileId);
	}

	@Override
	public View visitButton() {
		return goToFarmButton;
	}
}
