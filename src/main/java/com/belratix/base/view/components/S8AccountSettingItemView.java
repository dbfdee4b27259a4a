/*
 * Account-settings row. init inflates its layout, wires the button to open the account setting
 * dialog and finds the description and welcome labels. refreshAccountInfo fills those texts from
 * the shared game context's strings and user info. It needs the views init sets up, which the
 * constructor already runs.
 */
package com.belratix.base.view.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.dialogs.S8AccountSettingDialogView;

public class S8AccountSettingItemView extends FrameLayout {
	protected Button accountSettingButton;
	protected TextView accountSettingDescription;
	protected TextView welcomeLabel;

	public S8AccountSettingItemView(Context context) {
		super(context);
		init();
	}
	
	public void accountSettingPressed(){
		S8AccountSettingDialogView.showS8AccountSettingView();
	}

	public void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(
				R.layout.s8account_setting_item_view, this, true);

		accountSettingButton = (Button) findViewById(R.id.account_setting_button);
		// The click calls the public accountSettingPressed, so overriding that method changes what
		// the button does.
		accountSettingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				accountSettingPressed();
			}
		});
		
		accountSettingDescription = (TextView) findViewById(R.id.account_setting_description);
		welcomeLabel = (TextView) findViewById(R.id.welcome_label);
	}

	public void refreshAccountInfo() {
		accountSettingDescription.setText(
				GameContext.instance().multiDeviceStrings.getString("accountSettingDescription"));
		accountSettingButton.setText(
				GameContext.instance().multiDeviceStrings.getString("accountSettingButton"));
		// With no user info or no account name, the label reads Guest!; otherwise the account name
		// gets a trailing '!'.
		if (GameContext.instance().userInfo != null && 
				GameContext.instance().userInfo.hasAccountName()) {
			welcomeLabel.setText(GameContext.instance().userInfo.accountName + "!");
		} else {
			welcomeLabel.setText("Guest!");
		}
	}
}
