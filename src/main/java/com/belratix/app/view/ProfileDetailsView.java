/*
 * Profile details panel that adds a rating label and a happiness info button. The button opens a
 * message dialog with a success header and the happiness instruction text, and no button
 * callbacks. Refresh fills the neighbor count and happiness rating from the current user.
 */
package com.belratix.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class ProfileDetailsView extends ProfileDetailsViewBase {
	protected TextView ratingLabel;
	
	public ProfileDetailsView(Context context, String profileId) {
		super(context, profileId);

		ratingLabel = (TextView)findViewById(R.id.rating_label);
		
		findViewById(R.id.happiness_info_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(final View v ) {
				happinessInfoButtonPressed();
			}
		});

	}

	public void happinessInfoButtonPressed() {
		String header = "header_success.png";
		Resources resources = this.getResources();
		String infoMsg = resources.getString(R.string.happiness_instruction);
		MessageDialogView messageView = MessageDialogView.getView(getContext(), header, infoMsg, null, null, null);
		messageView.show();
	}
	
	@Override
	public void refresh() {
		// Only the "me" profile refreshes; for any other id even the base refresh is skipped, so
		// its labels keep their current text.
		if(profileId.equals("me")) {
			super.refresh();
			UserInfo user = GameContext.instance().userInfo;
			// Shows groupSize minus one, so a group size of 5 displays 4.
			neighborLabel.setText(String.valueOf(user.groupSize-1));
			ratingLabel.setText(String.valueOf(user.happiness));
		}
    }

}
