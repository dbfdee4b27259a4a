/*
 * Dialog for creating an account from a name and a password. createButtonPressed checks both
 * fields, registers for the credentials response notification, sends the request with an empty
 * email and turns on the processing indicator. receiveSetAccountNameResponse then handles the
 * answer. The view passes itself to DialogManager as the delegate for the response dialog, and
 * does nothing when that dialog closes.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.service.AuthenticationManager;
import com.belratix.base.util.NSNotification;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class S8CreateAccountView extends DialogView implements DialogView.Delegate  {
	
	protected EditText s8AccountName;
	protected EditText s8Password;
	protected EditText emailTextField;
	
	public S8CreateAccountView(Context context) {
	        super(context);
		this.linkOutLets();
	}
	
	public static void showCreateAccountView() {
		S8CreateAccountView entryView = new S8CreateAccountView(AppBase.instance().currentActivity().getContext());
		entryView.show();
	}
	
	
	public void createButtonPressed() {
		// The keyboard is dropped first, on both the valid and the invalid path.
		this.releaseKeyboard();
		// Both fields must be non-empty. The email is not checked here and is sent as an empty
		// string.
		if(this.s8AccountName.getText() != null && this.s8AccountName.getText().length() != 0 &&
				this.s8Password.getText() != null && this.s8Password.getText().length() != 0) {
			NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "receiveSetAccountNameResponse:",
	    			"AMReceivedSetCredentialsResponseNotification", null);
			AuthenticationManager.instance().setAccountNameEmailPassword(s8AccountName.getText().toString(), "", s8Password.getText().toString());
			// Processing stays on until the response arrives; receiveSetAccountNameResponse
			// switches it off.
			ViewUtil.setProcessing(true);
		}
		else {
			ViewUtil.showAlert(GameContext.instance().multiDeviceStrings.getDictionary("missingAccountCreateFields"));
		}
	}
	
	public void hideView() {
		this.releaseKeyboard();
		this.dismiss();
		// Removing every registration means a response that arrives after the dialog has closed is
		// not handled by this view.
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.s8create_account_view, this, true);            
		
		this.s8AccountName = (EditText)findViewById(R.id.s8account_name);
        	((Button)findViewById(R.id.s8create_account_view_button001)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			hideView();
	    		}
	    	});
        	
        	((Button)findViewById(R.id.s8create_account_view_button002)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			createButtonPressed();
	    		}
	    	});
        	
        this.s8Password = (EditText)findViewById(R.id.s8password);
	}

	
	public void moveToAfterSetAccount() {
        // Reached only from a successful response, after this dialog has been hidden.
        RootAppBase.jumpToPage("SocialViewController.inviteFriend", R.anim.slide_up, 0, AppBase.menuSlideInSound);
	}
	
	/**
	 * Unregisters and ends processing before showing the result. On success the dialog closes, an
	 * account change is posted (the settings overlay closes on it), and the invite-friend page
	 * opens. The answer is shown once, whether or not the request succeeded: as its dialog when it
	 * carries one, otherwise as an alert.
	 */
	public void receiveSetAccountNameResponse(NSNotification notify) {
		NSNotificationCenter.defaultCenter().removeObserverNameObject(this, "AMReceivedSetCredentialsResponseNotification", null);
		StormHashMap info = notify.userInfo();

		ViewUtil.setProcessing(false);
		// The return value records whether DialogManager displayed the response as a dialog, which
		// decides the alert fallback below.
		boolean shownAsDialog = DialogManager.instance().showDialog(this.getContext(), info, this);

		if(info.getBoolean("success")) {
			this.hideView();
			
			NSNotificationCenter.defaultCenter().postNotificationNameObject("S8AccountInfoChangedNotification", this);
			this.moveToAfterSetAccount();
		}

		if (!shownAsDialog) {
			ViewUtil.showAlert(info);
		}
	}
	
	public void releaseKeyboard() {
		// Both fields' window tokens are used, so the keyboard goes away whichever field had
		// focus.
		InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.s8AccountName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(this.s8Password.getWindowToken(), 0);
        
	}
	
	public boolean textFieldShouldReturn(EditText textField) {
        // Returns true to treat the return key as handled once the keyboard is released.
        this.releaseKeyboard();
        return true;
    }
	
	@Override
	public void dialogDidClose(View dialogView) {
	}

}
