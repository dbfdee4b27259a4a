/*
 * Dialog that shows the signed-in account name and lets the user submit a new email or go on to
 * change the password. The static show method builds the view, sets the name from the game's user
 * info and shows it. Button clicks route to hideView, updateEmailPressed and
 * changePasswordPressed. Submitting an email registers updateResponse for the credentials response
 * notification. updateResponse unregisters, shows the server's answer and closes the dialog only
 * on success.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class S8AccountInfoChangeView extends DialogView {
	
	protected TextView s8AccountName;
	protected EditText s8EmailField;

	public S8AccountInfoChangeView(Context context) {
	        super(context);
		this.linkOutLets();
	}
	
	public static void showAccountInfoChangeView() {
		S8AccountInfoChangeView view = new S8AccountInfoChangeView(AppBase.instance().currentActivity());
		view.s8AccountName.setText(GameContext.instance().userInfo.accountName); 
		view.show();
	}
	
	
	public void changePasswordPressed() {
		// Closes this dialog before opening the password dialog, so the two are not stacked.
		this.hideView();
		S8ResetPasswordView.showChangePasswordView();
	}
	
	public void hideView() {
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard through the email field's window token before the dialog is
	    // dismissed.
	    imm.hideSoftInputFromWindow(this.s8EmailField.getWindowToken(), 0);
		this.dismiss();
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.s8account_info_change_view, this, true);            
		((Button)findViewById(R.id.s8account_info_change_view_button001)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideView();
			}
		});
		
		((Button)findViewById(R.id.s8account_info_change_view_button002)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			updateEmailPressed();
	    		}
	    	});
        	
		((Button)findViewById(R.id.s8account_info_change_view_button003)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			changePasswordPressed();
	    		}
	    	});
        
		this.s8AccountName = (TextView)findViewById(R.id.s8account_name);
        this.s8EmailField = (EditText)findViewById(R.id.s8email_field);
	}
	
	/**
	 * Returns true to report the return key as handled once the keyboard is dropped.
	 */
	public boolean textFieldShouldReturn(EditText textField) {
        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.s8EmailField.getWindowToken(), 0);
        return true;
    }
	
	public void updateEmailPressed() {
		// An empty field never reaches the server; the "missingEmail" alert is shown instead.
		if(this.s8EmailField.getText() != null && this.s8EmailField.getText().length() > 0) {
			NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "updateResponse:",
	    			"AMReceivedSetCredentialsResponseNotification", null);
			// Only the email argument is given; the name and password go as null.
			AuthenticationManager.instance().setAccountNameEmailPassword(null, this.s8EmailField.getText().toString(), null);
		}
		else {
			ViewUtil.showAlert(GameContext.instance().multiDeviceStrings.getDictionary("missingEmail"));
		} 
	}
	
	public void updateResponse(NSNotification notify) {
		// Unregisters first, so a later credentials response, such as one from the create-account
		// dialog, does not reach this view.
		NSNotificationCenter.defaultCenter().removeObserverNameObject(this,
    			"AMReceivedSetCredentialsResponseNotification", null);
    	
    	StormHashMap info = notify.userInfo();
    	// The response map is shown as an alert whether or not it succeeded; only success closes
    	// the dialog.
    	ViewUtil.showAlert(info);
        if(info.getBoolean("success")) {
        	this.hideView();
        }
	}
}
