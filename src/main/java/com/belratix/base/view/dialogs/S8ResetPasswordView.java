/*
 * Implements one password dialog with three modes: reset, change and set password. Each static
 * show method builds the dialog, calls the matching setup method and shows it. The modes differ
 * only in the title, the button label and which of three overlaid panels is visible. linkOutLets
 * binds the views, wires the buttons and registers for the set-credentials and reset-password
 * responses. Each response handler shows the response map as an alert; on success it also closes
 * the dialog and posts S8AccountInfoChangedNotification, which an open login dialog answers by
 * closing too. hideView removes every observer on this object, so responses that arrive after
 * closing are not handled here.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.service.AuthenticationManager;
import com.belratix.base.util.NSNotification;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

public class S8ResetPasswordView extends DialogView {

	protected TextView resetInfoLabel;
	protected TextView dialogTitleLabel;
	protected EditText resetPasswordEmail;
	protected EditText s8Password;
	protected EditText confirmPassword;
	/**
	 * The three panels share the dialog, and the setup methods toggle their visibility to choose
	 * the mode.
	 */
	protected RelativeLayout confirmView;
	protected RelativeLayout resetPasswordView;
	protected RelativeLayout setupPasswordView;
	/**
	 * Kept as a field because the change and set modes relabel it.
	 */
	protected Button setPasswordButton;
	
 
	/**
	 * The setup call must follow the constructor, since linkOutLets binds the labels and panels it
	 * writes to.
	 */
	public static void showResetView() {
		S8ResetPasswordView resetView = new S8ResetPasswordView(AppBase.instance().currentActivity());
		resetView.setupResetView();
		resetView.show();
		
	}
	
	public static void showChangePasswordView() {
		S8ResetPasswordView changeView = new S8ResetPasswordView(AppBase.instance().currentActivity());
		changeView.setupChangePasswordView();
		changeView.show();
	}
	
	public static void showPasswordView() {
		S8ResetPasswordView passwordView = new S8ResetPasswordView(AppBase.instance().currentActivity());
		passwordView.setupPasswordView();
		passwordView.show();
	}
	
	public S8ResetPasswordView(Context context) {
		super(context);
		linkOutLets();
	}
	
	/**
	 * Runs once from the constructor, and every setup method depends on the references bound here.
	 * Buttons 001, 002 and 003 are each wired to hideView.
	 */
	protected void linkOutLets() {
		// Inflate the layout
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.s8reset_password_view, this, true);
		
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		confirmView = (RelativeLayout) findViewById(R.id.confirm_view);
		resetInfoLabel = (TextView) findViewById(R.id.reset_info_label);
		dialogTitleLabel = (TextView) findViewById(R.id.dialog_title_label);
		resetPasswordView = (RelativeLayout) findViewById(R.id.reset_password_view);
		s8Password = (EditText) findViewById(R.id.s8password);
		
		Button closeViewButton = (Button) findViewById(R.id.s8reset_password_view_button001);
		closeViewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideView();
			}
		});

		Button closeConfirmButton = (Button) findViewById(R.id.s8reset_password_view_button002);
		closeConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideView();
			}
		});
		
		Button resetPasswordButton = (Button) findViewById(R.id.s8reset_password_view_button003);
		resetPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideView();
			}
		});
		
		setPasswordButton = (Button) findViewById(R.id.set_password_button);
		setPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setupPasswordPressed();
			}
		});

		setupPasswordView = (RelativeLayout) findViewById(R.id.setup_password_view);
		
		// Answers to AuthenticationManager.setPassword arrive under this name and go to
		// authenticationResponse.
		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "authenticationResponse:", "AMReceivedSetCredentialsResponseNotification", null);
		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "resetPasswordResponse:",  "AMReceivedResetPasswordResponseNotification", null);

	}

	/**
	 * The response map is passed straight to showAlert, so it is expected to carry the title and
	 * message keys that the login dialog builds by hand. The alert appears on both success and
	 * failure.
	 */
	public void authenticationResponse (NSNotification datain) {
		StormHashMap resp = datain.userInfo();
		boolean success = resp.getBoolean("success");
		if (success) {
			hideView();
			// The login dialog observes this name and closes itself when it arrives.
			NSNotificationCenter.defaultCenter().postNotificationNameObject("S8AccountInfoChangedNotification", this);
		}
		ViewUtil.showAlert(resp);
	}

	/**
	 * Covers only the two password fields; resetPasswordPressed hides the email field's keyboard
	 * itself.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(s8Password.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);		
	}
	
	/**
	 * Unlike the login dialog, this keeps its view references, so setup methods could still run
	 * after closing. removeObserver drops both registrations.
	 */
	public void hideView() {
		hideKeyboard();
		dismiss();
		
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	/**
	 * Turns on the processing state, then sends the address exactly as typed, before the field is
	 * cleared.
	 */
	public void resetPasswordPressed() {
		ViewUtil.setProcessing(true);
		AuthenticationManager.instance().askForPasswordReset(resetPasswordEmail.getText().toString());

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(resetPasswordEmail.getWindowToken(), 0);
		
		resetPasswordEmail.setText("");
	}
	
	/**
	 * Follows the same success and alert path as authenticationResponse, but for the reset
	 * request.
	 */
	public void resetPasswordResponse (NSNotification datain) {
		StormHashMap data = datain.userInfo();
		boolean success = data.getBoolean("success");
		if (success) {
			hideView();
			NSNotificationCenter.defaultCenter().postNotificationNameObject("S8AccountInfoChangedNotification", this);
		} 
		ViewUtil.showAlert(data);
	}
	
	/**
	 * Matches setupPasswordView except for the labels: only the setup panel is visible.
	 */
	public void setupChangePasswordView() {
		dialogTitleLabel.setText("Change Password");
		setPasswordButton.setText("Change Password");
		
		setupPasswordView.setVisibility(View.VISIBLE);
		resetPasswordView.setVisibility(View.INVISIBLE);
		confirmView.setVisibility(View.INVISIBLE);
	}
	
	public void setupConfirmView() {
		dialogTitleLabel.setText("Password Changed");
		setupPasswordView.setVisibility(View.VISIBLE);
		resetPasswordView.setVisibility(View.VISIBLE);
		confirmView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Checks in order that an account name exists, the password is non-empty, and the confirmation
	 * is non-empty and identical. Any failure shows a localized alert from multiDeviceStrings and
	 * returns without a request.
	 */
	public void setupPasswordPressed() {
		if (GameContext.instance().userInfo.accountName==null) {
			ViewUtil.showAlert(GameContext.instance().multiDeviceStrings.getDictionary("missingS8ID"));
			return;
		}
		if (s8Password.getText()!=null && s8Password.getText().length() > 0) {
			
			// The match is exact and case-sensitive: "abc" against "abC" shows passwordMismatch.
			if (confirmPassword.getText()== null || confirmPassword.getText().length() <= 0 || !s8Password.getText().toString().equals(confirmPassword.getText().toString())) {
				ViewUtil.showAlert(GameContext.instance().multiDeviceStrings.getDictionary("passwordMismatch"));
				return;
			}
			ViewUtil.setProcessing(true);
			
			// Only the first field is sent; the confirmation is checked only on the device.
			AuthenticationManager.instance().setPassword(s8Password.getText().toString());

			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(s8Password.getWindowToken(), 0);
		    imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);
			
			// The fields are cleared right after sending, so a failed response leaves them empty
			// for retyping.
			s8Password.setText("");
			confirmPassword.setText("");
			
		} else {
			ViewUtil.showAlert(GameContext.instance().multiDeviceStrings.getDictionary("missingPassword"));
			return;
		}		
	}
	
	public void setupPasswordView() {
		dialogTitleLabel.setText("Set Password");
		setPasswordButton.setText("Set Password");
		setupPasswordView.setVisibility(View.VISIBLE);
		resetPasswordView.setVisibility(View.INVISIBLE);
		confirmView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reset mode shows only the reset panel, and its explanatory text comes from
	 * multiDeviceStrings rather than a fixed string.
	 */
	public void setupResetView() {
		dialogTitleLabel.setText("Reset Password");
		resetInfoLabel.setText(GameContext.instance().multiDeviceStrings.getString("resetAccountPasswordInformation"));
		
		setupPasswordView.setVisibility(View.INVISIBLE);
		resetPasswordView.setVisibility(View.VISIBLE);
		confirmView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Always returns true and hides the keyboard for all three input fields, whichever one was
	 * passed.
	 */
	public boolean textFieldShouldReturn(EditText textField) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(s8Password.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(confirmPassword.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(resetPasswordEmail.getWindowToken(), 0);
		
		return true;
	}
}
