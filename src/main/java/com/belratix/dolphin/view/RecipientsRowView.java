/*
 * Selectable row in a recipient list. setUp fills the level, name, avatar and check state, and
 * tapping the check button toggles selection and reports it to the hosting GiftRecipientActivity.
 * The avatar shows either an AvatarThumbDisplayView built from the avatar JSON or a static
 * thumbnail image, and the other view is hidden.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsRowView extends RelativeLayout {
	protected AvatarThumbDisplayView avatarDisplayView;
	protected TextView levelLabel;
	protected TextView nameLabel;
	protected ImageButton checkButton;
	protected S8ImageView avatarImageView;
	
	protected String profileId;
	/**
	 * Changed by setUp without notifying the activity, so only taps report selection changes.
	 */
	protected boolean selected;
	
	public RecipientsRowView(Context context) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.recipients_row_view, this, true);
		avatarImageView = (S8ImageView) this.findViewById(R.id.avatar_image_view);
		avatarDisplayView = (AvatarThumbDisplayView) this.findViewById(ResourceHelper.getId("avatar_display_view"));
		levelLabel = (TextView) this.findViewById(ResourceHelper.getId("level_label"));
		nameLabel = (TextView) this.findViewById(ResourceHelper.getId("name_label"));
		checkButton = (ImageButton) this.findViewById(ResourceHelper.getId("check_button"));
		checkButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				selectedStateChanged();
			}
		}) ;
	}

	/**
	 * Flips the flag, redraws the check image, and then reports the new state by profileId. The
	 * cast requires the row's context to be a GiftRecipientActivity.
	 */
	void selectedStateChanged() {
		selected = !selected;
		updateCheckButton();

		GiftRecipientActivity context = (GiftRecipientActivity)getContext();
		if (selected) {
			context.selectRecipient(profileId);
		}else {
			context.deselectRecipient(profileId);
		}
	}
	
	/**
	 * The level is shown as "Level " plus the number, so a level of 7 reads "Level 7".
	 */
	public void setUp(String profileId, int level, String name, String avatarData, boolean selected) {
		this.profileId = profileId;
		levelLabel.setText("Level " + level);
		nameLabel.setText(name);
		this.selected = selected;
		updateCheckButton();
		
		// GONE removes the unused avatar view from layout entirely. The avatar display view may be
		// absent from the layout and is null-checked, while in the static branch the image view is
		// used unchecked.
		if (AvatarThumbDisplayView.shouldShowAvatarThumbnail()) {
			if (avatarDisplayView != null) {
				avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarData));
				avatarDisplayView.setVisibility(View.VISIBLE);
			}
			
			if (avatarImageView != null) {
				avatarImageView.setVisibility(View.GONE);
			}
		} else {
			avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarData));
			avatarImageView.setVisibility(View.VISIBLE);

			if (avatarDisplayView != null) {
				avatarDisplayView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the two checkbox drawables change; the flag itself is set by the callers.
	 */
	protected void updateCheckButton() {
		if (this.selected) {
			S8Bitmap.setImageResource(checkButton, R.drawable.dialog_checkbutton_selected);
		} else {
			S8Bitmap.setImageResource(checkButton, R.drawable.dialog_checkbutton);
		}
	}
}
