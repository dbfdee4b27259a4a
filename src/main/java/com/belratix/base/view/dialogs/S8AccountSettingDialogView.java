/*
 * Account settings overlay that shows the signed-in name or a guest state, with buttons to create
 * an account, log in, and set or change a password. Construction inflates the layout and wires the
 * buttons; init then registers for four notifications and fills the labels, so the outlets must
 * exist before init runs. An account-change notification closes the overlay. Authentication
 * failures and explicit refresh requests redraw it. hideView removes every registration along with
 * the overlay.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.service.AuthenticationManager;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

public class S8AccountSettingDialogView extends DialogView {
	
	protected TextView accountNameLabel;
	protected Button createAccountButton;
	protected RelativeLayout extraLoginView;
	protected TextView gcAlertLabel;
	protected Button gcConnectButton;
	protected Button loginAccountButton;
	protected Button setPasswordButton;

	public S8AccountSettingDialogView(Context context) {
	        super(context);
		this.linkOutLets();
		// init must follow linkOutLets because it writes to gcAlertLabel, and refreshAccountInfo
		// uses the buttons found there.
		this.init();
	}

	
	public static void showS8AccountSettingView() {
		S8AccountSettingDialogView profileSettingDialog = new S8AccountSettingDialogView(AppBase.instance().currentActivity());
		ViewUtil.showOverlay(profileSettingDialog);
	}
	
	/**
	 * The create-account dialog posts this notification on success, which closes this overlay.
	 */
	public void accountChanged() {
		this.hideView();
	}
	
	
	public void authenticationChanged() {
    }
	
    public void authenticationCompleted() {
    	AuthenticationManager.instance().authenticateWithPlatforms(true);
    }
    
    public void authenticationFailed() {
    	this.refreshAccountInfo();
    }
    
    public void changeInfoPressed() {
    	// The user's existing password decides the dialog: change if one exists, first-time set
    	// otherwise.
    	if(GameContext.instance().userInfo.hasPassword) {
    		S8ResetPasswordView.showChangePasswordView();
    	}
    	else {
    		S8ResetPasswordView.showPasswordView();
    	}
    }
    
	public void createAccountPressed() {
		S8CreateAccountView.showCreateAccountView();
	}
	
	
	public void hideView() {
		ViewUtil.hideOverlay(this);
		// Removing this observer from all notifications stops the callbacks registered in init
		// from reaching an overlay that is no longer shown.
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
    public void init() {
    		// Registration happens per instance: each shown overlay adds its own four observers,
    		// and only hideView removes them.
    		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "authenticationChanged",
    				"GCAuthenticationChangedNotification", null);
    		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "authenticationFailed",
    				"GCAuthenticationFailedNotification", null);
    		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "accountChanged",
    				"S8AccountInfoChangedNotification", null);
    		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "refreshAccountInfo",
    				"S8RefreshAccountInfo", null);
    		
    		this.gcAlertLabel.setText(GameContext.instance().multiDeviceStrings.getString("accountGCConnectAlertText"));
    		this.refreshAccountInfo();
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.s8account_setting_dialog_view, this, true);            
		
        	this.accountNameLabel = (TextView)findViewById(R.id.account_name_label);
        	this.createAccountButton = (Button)findViewById(R.id.create_account_button);
        	this.createAccountButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				createAccountPressed();
			}
		});
        	this.extraLoginView = (RelativeLayout)findViewById(R.id.extra_login_view);
        	this.gcAlertLabel = (TextView)findViewById(R.id.gc_alert_label);
        	this.gcConnectButton = (Button)findViewById(R.id.gc_connect_button);
        	this.gcConnectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginToGameCenter();
			}
		});
        	this.loginAccountButton = (Button)findViewById(R.id.login_account_button);
        	this.loginAccountButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loginAccountPressed();
			}
		});
        	
        	((Button)findViewById(R.id.s8account_setting_dialog_view_button001)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			hideView();
	    		}
	    	});
        	
        	this.setPasswordButton = (Button)findViewById(R.id.set_password_button);
        	this.setPasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeInfoPressed();
			}
		});
	}
	
	public void loginAccountPressed() {
		S8LoginView.showS8LoginView();
	}
	
	public void loginToGameCenter() {
	}
	
	
	
	public void refreshAccountInfo() {
		// A null or empty account name counts as a guest. In that case "Guest!" is shown, account
		// creation is offered and the password button is hidden.
		if(GameContext.instance().userInfo.accountName != null && GameContext.instance().userInfo.accountName.length() > 0) {
			this.accountNameLabel.setText(GameContext.instance().userInfo.accountName + "!");
			this.createAccountButton.setVisibility(INVISIBLE);
			this.setPasswordButton.setVisibility(VISIBLE);
			// The button label follows hasPassword, the same test changeInfoPressed uses to pick
			// its dialog.
			if(GameContext.instance().userInfo.hasPassword) {
				this.setPasswordButton.setText("Change Password");
			}
			else {
				this.setPasswordButton.setText("Set Password");
			}
		}
		else {
			this.accountNameLabel.setText("Guest!");
			this.createAccountButton.setVisibility(VISIBLE);
			this.setPasswordButton.setVisibility(INVISIBLE);
		}
		// The extra login area is hidden in both cases.
		this.extraLoginView.setVisibility(INVISIBLE);
	}
}
