/*
 * Shows an overlay asking the user to confirm a switch from the current account to a chosen one,
 * and performs the switch when accepted. showAccountConfirmationView builds the view, which
 * inflates its layout in the constructor. It fills the view through setupAccountInfo and hands it
 * to ViewUtil's overlay. setupAccountInfo must run before acceptPressed, which reads the stored
 * account map. Both account panels use their full layout, which hides their select buttons.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.service.AuthenticationManager;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

public class S8AccountConfirmationView extends RelativeLayout {
	/**
	 * Account being switched to; its "profileId" entry is what acceptPressed logs in with.
	 */
	protected StormHashMap accountInfo;
	/**
	 * Account currently in use, fetched from AuthenticationManager when the view is set up.
	 */
	protected StormHashMap originalInfo;
	protected TextView gamesOverwrittenLabel;
	protected TextView gamesTransferredLabel;
	protected S8AccountSelectionItemView originalAcctView;
	protected S8AccountSelectionItemView toAcctView;

	public S8AccountConfirmationView(Context context) {
	        super(context);
		this.linkOutLets();
	}

	
	public static void showAccountConfirmationView(StormHashMap accountInfo) {
		S8AccountConfirmationView view = new S8AccountConfirmationView(AppBase.instance().currentActivity()); 
		view.setupAccountInfo(accountInfo);
		ViewUtil.showOverlay(view);
	}
	
	public void acceptPressed() {
		// Login is requested before the overlay is removed; accountInfo is only set by
		// setupAccountInfo, so that call must come first.
		AuthenticationManager.instance().loginToAccount(accountInfo.getString("profileId"));
		this.hideView();
	}
	
	
	public void hideView() {
		ViewUtil.hideOverlay(this);
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// Attaches the inflated layout to this view, so the findViewById lookups below find its
		// children.
		inflater.inflate(R.layout.s8account_confirmation_view, this, true);            
		
        	this.gamesOverwrittenLabel = (TextView)findViewById(R.id.games_overwritten_label);
        	this.gamesTransferredLabel = (TextView)findViewById(R.id.games_transferred_label);
        	this.originalAcctView = (S8AccountSelectionItemView)findViewById(R.id.original_acct_view);
        	((Button)findViewById(R.id.s8account_confirmation_view_button001)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			hideView();
	    		}
	    	});
        	
        	((Button)findViewById(R.id.s8account_confirmation_view_button002)).setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			acceptPressed();
	    		}
	    	});
        	
	    this.toAcctView = (S8AccountSelectionItemView)findViewById(R.id.to_acct_view);
	}
	
	public void setupAccountInfo(StormHashMap accountInfo) {
		this.accountInfo = accountInfo;
		this.originalInfo = AuthenticationManager.instance().getOriginalInfo();
		this.gamesOverwrittenLabel.setText(GameContext.instance().multiDeviceStrings.getString("accountGamesOverwrittenLabel"));
		this.gamesTransferredLabel.setText(GameContext.instance().multiDeviceStrings.getString("accountGamesTransferredLabel"));
		
		// Passing true selects the full layout, which hides each item's action button, so these
		// panels cannot open another confirmation.
		this.originalAcctView.setupWithAccountDetails(originalInfo, true);
		this.toAcctView.setupWithAccountDetails(accountInfo, true);
	}
}
