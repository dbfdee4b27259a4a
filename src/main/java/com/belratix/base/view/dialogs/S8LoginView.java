/*
 * Shows a modal login dialog that checks the typed account name and password and passes them to
 * AuthenticationManager. The result comes back later as a notification rather than a return value.
 * linkOutLets runs from the constructor: it inflates the layout, binds the two fields and three
 * buttons, and registers for the login-response and account-changed notifications. hideView hides
 * the keyboard, dismisses the dialog, then calls dealloc, which nulls the fields and removes every
 * observer on this object. A successful credentials login also opens the account confirmation view
 * for the first linked account.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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

public class S8LoginView extends DialogView {

	protected EditText loginAccountName;
	protected EditText loginPassword;

	/**
	 * Builds the dialog on whatever activity AppBase reports as current. Construction already
	 * registers the observers, so each shown instance stays subscribed until hideView runs.
	 */
	public static void showS8LoginView( ) {
		S8LoginView loginView = new S8LoginView(AppBase.instance().currentActivity());
		loginView.show();
	}

	public S8LoginView(Context context) {
		super(context);
		linkOutLets();
	
	}
	
	/**
	 * Target of S8AccountInfoChangedNotification, so any account change closes this dialog,
	 * including one posted by the password dialog.
	 */
	public void accountChanged() {
		hideView();
	}
	
	/**
	 * Registered under the selector "authenticationResponse:", whose trailing colon means the
	 * notification itself is passed in. Its userInfo supplies success, authType, linkedAccounts
	 * and errorMessage.
	 */
	public void authenticationResponse (NSNotification datain){
		
		StormHashMap resp = datain.userInfo();
		boolean success = resp.getBoolean("success");
		if (success) {  // We need to ask the user if they really want to switch profiles!
			{
				String authType = resp.getString("authType");
				if (authType != null && authType.equals ("credentials")) {
					// Only the first linked account is used, so a credentials response is expected
					// to carry at least one entry.
					StormHashMap linkedAccountInfo = (StormHashMap) resp.getArray("linkedAccounts").get(0);
					S8AccountConfirmationView.showAccountConfirmationView( linkedAccountInfo);
				}
			}
			
			// The dialog closes on any success, whether or not the confirmation view was opened.
			hideView();
		} else {
			String errorMessage = resp.getString("errorMessage");	
			// A null or empty server message falls back to the generic text.
			if (errorMessage == null || errorMessage.length() <= 0 ) {
				errorMessage = "There was a problem to login with this account. Please try again";
			}
			StormHashMap alertInfo = new StormHashMap();
			alertInfo.put("title", "Oops!");
			alertInfo.put("message", errorMessage);
			ViewUtil.showAlert(alertInfo);
			
			// Both fields are cleared on failure, so the user must retype both.
			loginAccountName.setText("");
			loginPassword.setText("");
		}
	}
	
	public void changeAccount( ) {
		
		// Both fields must be non-empty; otherwise only the prompt alert appears and nothing is
		// sent.
		if (	loginAccountName.getText() != null &&
					loginAccountName.getText().length() != 0 &&
					loginPassword.getText() != null &&
					loginPassword.getText().length() != 0) {
			
			// The comparison is case-insensitive: typing "Player" while logged in as "player"
			// stops here with an alert and no request.
			if ( GameContext.instance().userInfo != null &&
					 GameContext.instance().userInfo.hasAccountName() &&
				   loginAccountName.getText().toString().toLowerCase().equals (GameContext.instance().userInfo.accountName.toLowerCase())) {
				
				StormHashMap alertInfo = new StormHashMap();
				alertInfo.put("title", "Oops!");
				alertInfo.put("message", "This account is already logged in!");
				ViewUtil.showAlert(alertInfo);
				return;
			}
			ViewUtil.setProcessing(true);

			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(loginAccountName.getWindowToken(), 0);
		    imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
		    
			// The text is read here, before the fields are cleared below; reversing that order
			// would send two empty strings.
			AuthenticationManager.instance().authenticateWithUsernamePassword(loginAccountName.getText().toString(), loginPassword.getText().toString());

			loginAccountName.setText("");
			loginPassword.setText("");
		} else {
			StormHashMap alertInfo = new StormHashMap();
			alertInfo.put("title", "Oops!");
			alertInfo.put("message", "Please put your storm8 ID and password!");
			ViewUtil.showAlert(alertInfo);
		}
	}
	
	/**
	 * hideView calls this only after it has used the fields to hide the keyboard, because
	 * afterwards both references are null.
	 */
	public void dealloc() {
		loginAccountName = null;
		loginPassword = null;
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	/**
	 * Opens the reset dialog on top and leaves this one open underneath.
	 */
	public void forgotPasswordPressed() {
		
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(loginAccountName.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
		
		S8ResetPasswordView.showResetView();
		
	}

	public void hideView() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(loginAccountName.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
		dismiss(); 
		dealloc();
	}
	
	protected void linkOutLets() {
		// Inflate the layout
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.s8login_view, this, true);
		loginAccountName = (EditText) findViewById(R.id.login_account_name);
		loginPassword = (EditText) findViewById(R.id.login_password);
		
		Button closeViewButton = (Button) findViewById(R.id.s8login_view_button001);
		closeViewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideView();
			}
		});
		
		Button changeAccountButton = (Button) findViewById(R.id.s8login_view_button002);
		changeAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeAccount();
			}
		});
		
		Button forgotPasswordButton = (Button) findViewById(R.id.s8login_view_button003);
		forgotPasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				forgotPasswordPressed();
			}
		});
		
		// Selectors are looked up by name, so renaming authenticationResponse or accountChanged
		// would silently stop delivery.
		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "authenticationResponse:", "AMReceivedLoginResponseNotification", null);
		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "accountChanged", "S8AccountInfoChangedNotification", null);
	}

	/**
	 * Returns true whichever field is passed and hides the keyboard for both.
	 */
	public boolean textFieldShouldReturn(EditText textField) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(loginAccountName.getWindowToken(), 0);		
	    imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);

		return true;
	}
}
