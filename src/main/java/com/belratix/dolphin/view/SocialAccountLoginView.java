/*
 * A panel for account and invite actions. linkOutLets inflates the layout and wires its buttons.
 * refresh shows either the login section or the switch-account section, depending on whether the
 * user has an account name, and shows the settings button only when multi-device is enabled.
 * Invites go out by email chooser, SMS intent, or an in-app invite to a typed ID, and only that
 * last one needs a SocialActivity. As a DialogView delegate, the panel refreshes whenever a dialog
 * it opened closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.dialogs.S8AccountSettingDialogView;
import com.belratix.base.view.dialogs.S8LoginView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.utilities.DialogManager;

public class SocialAccountLoginView extends RelativeLayout implements DialogView.Delegate {
	protected EditText accountNameField;
	protected TextView accountNameLabel;
	protected Button inviteEmailButton;
	protected Button inviteFbButton;
	protected EditText inviteField;
	protected Button inviteSmsButton;
	protected RelativeLayout loginAccountView;
	protected Button settingsButton;
	protected RelativeLayout switchAccountView;

	public SocialAccountLoginView(Context context) {
		super(context);
		linkOutLets();
	}

	/**
	 * This returns null when the app constants are not loaded; otherwise it builds a plain-text
	 * ACTION_SEND intent with the invite subject and body.
	 */
	private Intent intentForEmail() {
		AppGameConstants gameConstants = GameContext.instance().appConstants;
		if (gameConstants == null) {
			return null;
		}
		String invitationEmailSubject = gameConstants.invitationEmailSubject;
		String invitationEmailBody = gameConstants.invitationEmailBody;

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, invitationEmailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, invitationEmailBody);
		intent.setType("text/plain");
		return intent;
	}

	private Intent intentForText() {
		AppGameConstants gameConstants = GameContext.instance().appConstants;
		if (gameConstants == null) {
			return null;
		}

		String invitationTextBody = gameConstants.invitationTextBody;

		// This is an SMS view intent with no recipient, and the body is set under both the
		// standard text extra and the "sms_body" key.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "",
				""));
		intent.putExtra(Intent.EXTRA_TEXT, invitationTextBody);
		intent.putExtra("sms_body", invitationTextBody);
		intent.setType("vnd.android-dir/mms-sms");
		return intent;
	}

	public void accountSettingPressed() {
		S8AccountSettingDialogView.showS8AccountSettingView();
	}

	public void changeAccountPressed() {
		S8LoginView.showS8LoginView();
	}

	/**
	 * Only references are dropped here; the view must not be refreshed or tapped afterwards, since
	 * those methods use these fields.
	 */
	public void dealloc() {
		loginAccountView = null;
		switchAccountView = null;
		inviteField = null;
		accountNameField = null;
		accountNameLabel = null;
		inviteEmailButton = null;
		inviteSmsButton = null;
		inviteFbButton = null;

		settingsButton = null;
	}

	/**
	 * This runs for every dialog that names this view as its delegate, including the change-name
	 * dialog and response dialogs.
	 */
	public void dialogDidClose(View view) {
		refresh();
	}

	/**
	 * The intent can be null when the constants are missing; in that case nothing is sent.
	 */
	public void emailButtonPressed() {
		// The cast requires the current activity to be an S8Activity.
		S8Activity currentActivity = (S8Activity) (AppBase.instance()
				.currentActivity());
		Intent intent = intentForEmail();
		if (intent == null) {
			return;
		}
		currentActivity.startExternalActivity(Intent.createChooser(
				intent, "Send invite mail..."));
	}

	protected void linkOutLets() {
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.social_account_login_view, this, true);
		accountNameField = (EditText) findViewById(R.id.account_name_field);
		accountNameLabel = (TextView) findViewById(R.id.account_name_label);
		inviteEmailButton = (Button) findViewById(R.id.invite_email_button);
		inviteEmailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				emailButtonPressed();
			}
		});
		inviteFbButton = (Button) findViewById(R.id.invite_fb_button);
		inviteField = (EditText) findViewById(R.id.invite_field);
		inviteSmsButton = (Button) findViewById(R.id.invite_sms_button);
		inviteSmsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				smsButtonPressed();
			}
		});
		loginAccountView = (RelativeLayout) findViewById(R.id.login_account_view);
		settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				accountSettingPressed();
			}
		});
		// The numbered buttons map as follows: 001 opens the name dialog, 002 opens the login
		// switch, and 003 sends the typed invite.
		Button createButton = (Button) findViewById(R.id.social_account_login_view_button001);
		createButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setAccountName();
			}
		});

		Button switchButton = (Button) findViewById(R.id.social_account_login_view_button002);
		switchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				changeAccountPressed();
			}
		});

		Button invitedButton = (Button) findViewById(R.id.social_account_login_view_button003);
		invitedButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				sendAccountInvitePressed();
			}
		});

		switchAccountView = (RelativeLayout) findViewById(R.id.switch_account_view);
	}

	/**
	 * The response dialog is given this view as its delegate, so closing it triggers another
	 * refresh; on success the panel is refreshed right away as well.
	 */
	public void receiveSetAccountNameResponse(StormHashMap response) {
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(getContext(), response, this);
		if (response.getBoolean("success")) {
			refresh();
		}
	}

	public void refresh() {
		if (GameContext.instance().userInfo.hasAccountName()) {
			// INVISIBLE rather than GONE keeps both sections' layout space, so they can swap in
			// place.
			loginAccountView.setVisibility(View.INVISIBLE);
			switchAccountView.setVisibility(View.VISIBLE);
			accountNameLabel.setText(GameContext.instance().userInfo.accountName);
		} else {
			loginAccountView.setVisibility(View.VISIBLE);
			switchAccountView.setVisibility(View.INVISIBLE);
		}

		settingsButton
				.setVisibility(GameContext.instance().userInfo.isMultiDeviceEnabled ? View.VISIBLE
						: View.INVISIBLE);
	}

	public void sendAccountInvitePressed() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inviteField.getWindowToken(), 0);

		// An empty field shows an alert. Otherwise the lowercased ID is sent when the current
		// activity is a SocialActivity, and the field is cleared in either case.
		if ((inviteField.getText() != null)
				&& (inviteField.getText().toString().length() != 0)) {
			if ((AppBase.instance().currentActivity() instanceof SocialActivity)) {
				SocialActivity activity = (SocialActivity) AppBase.instance()
						.currentActivity();
				SocialActivity.invite(activity, inviteField.getText()
						.toString().toLowerCase());
			}
			inviteField.setText("");
		} else {
			StormHashMap params = new StormHashMap();
			params.put("title", "Ops!");
			params.put("message", "Please type your friend's Storm8 ID!");

			ViewUtil.showAlert(params);
		}
	}

	public void setAccountName() {
		ChangeAccountNameDialogView accountNameView = new ChangeAccountNameDialogView(
				getContext());
		accountNameView.setDelegate(this);
		ViewUtil.showOverlay(accountNameView);
	}

	public void smsButtonPressed() {
		S8Activity currentActivity = (S8Activity) (AppBase.instance()
				.currentActivity());

		// Any exception from starting the SMS activity is caught and shown as an
		// unsupported-device message.
		try {
			currentActivity.startExternalActivity(intentForText());
		} catch (Exception e) {
			DialogView dialog = MessageDialogView.getViewWithFailureMessage(
					getContext(), "SMS is not supported on this device!");
			dialog.show();
		}
	}

	/**
	 * Both keyboards are hidden whichever field was active, and true lets the return key finish
	 * editing.
	 */
	public boolean textFieldShouldReturn(EditText textField) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(accountNameField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(inviteField.getWindowToken(), 0);
		return true;
	}
}
