/*
 * A panel for one account showing its name, game count and a horizontally scrolling row of game
 * tiles, drawn in one of two layouts. The compact layout shows a short strip and an action button
 * that opens the confirmation overlay for this account. The full layout shows a long strip and
 * hides the button; the confirmation overlay uses this one. setupWithAccountDetails stores the
 * account map that selectAccountPressed later passes on, so it must run before the button is
 * pressed.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

import java.util.List;

public class S8AccountSelectionItemView extends RelativeLayout {
	protected StormHashMap accountInfo;
	protected TextView accountGameCount;
	protected TextView accountNameLabel;
	protected Button actionButton;
	protected LinearLayout gameIconScrollView;
	protected S8ImageView longRightFaderImage;
	protected RelativeLayout longScrollView;
	protected S8ImageView shortRightFaderImage;
	protected RelativeLayout shortScrollView;
	protected LinearLayout gameIconLongScrollView;
	protected HorizontalScrollView gameScrollLongView;
	protected HorizontalScrollView gameScrollShortView;

	/**
	 * This is the constructor used when the view is inflated from XML, as in the confirmation
	 * overlay's layout, where it is found by id.
	 */
	public S8AccountSelectionItemView(Context context,AttributeSet attrs) {
	        super(context,attrs);
		this.linkOutLets();
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.s8account_selection_item_view, this, true);            
		this.accountGameCount = (TextView)findViewById(R.id.account_game_count);
		this.accountNameLabel = (TextView)findViewById(R.id.account_name_label);
	    this.actionButton = (Button)findViewById(R.id.action_button);
	    this.actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAccountPressed();
			}
		});
	    this.gameIconScrollView = (LinearLayout)findViewById(R.id.game_icon_scroll_view);
	    this.longRightFaderImage = (S8ImageView)findViewById(R.id.long_right_fader_image);
	    this.longScrollView = (RelativeLayout)findViewById(R.id.long_scroll_view);
	    this.shortRightFaderImage = (S8ImageView)findViewById(R.id.short_right_fader_image);
	    this.shortScrollView = (RelativeLayout)findViewById(R.id.short_scroll_view);
	    this.gameIconLongScrollView = (LinearLayout)findViewById(R.id.game_icon_long_scroll_view);
	    this.gameScrollLongView = (HorizontalScrollView)findViewById(R.id.game_scroll_long_view);
	    this.gameScrollShortView = (HorizontalScrollView)findViewById(R.id.game_scroll_short_view);
	}
	
	public void selectAccountPressed() {
		S8AccountConfirmationView.showAccountConfirmationView(this.accountInfo);
	}
	
	/**
	 * Defaults to the compact layout, which includes the action button.
	 */
	public void setupWithAccountDetails(StormHashMap accountInfo) {
		this.setupWithAccountDetails(accountInfo, false);
	}
	
	public void setupWithAccountDetails(StormHashMap accountInfo, boolean fullView) {
		// Each layout toggles its own fader, scroll view and tile container. Only the container
		// about to be filled is cleared, so repeating the setup does not duplicate tiles there.
		if(fullView) {
			this.longRightFaderImage.setVisibility(VISIBLE);
			this.shortRightFaderImage.setVisibility(INVISIBLE);
			this.actionButton.setVisibility(INVISIBLE);
			this.gameScrollLongView.setVisibility(VISIBLE);
			this.gameScrollShortView.setVisibility(INVISIBLE);
			this.gameIconLongScrollView.removeAllViews();
		}
		else {
			this.longRightFaderImage.setVisibility(INVISIBLE);
			this.shortRightFaderImage.setVisibility(VISIBLE);
			this.actionButton.setVisibility(VISIBLE);
			this.gameScrollLongView.setVisibility(INVISIBLE);
			this.gameScrollShortView.setVisibility(VISIBLE);
			this.gameIconScrollView.removeAllViews();
		}
		
		this.accountInfo = accountInfo;
		this.accountNameLabel.setText(accountInfo.getString("accountName"));
		
		// "gamesPlayed" must hold a list whose elements are maps; each element is cast to
		// StormHashMap in the loop below.
		List<?> gamesPlayed = (List<?>) accountInfo.getArray("gamesPlayed");
		// The localized "accountGameCount" string is used as a String.format pattern that receives
		// the list size as an Integer.
		this.accountGameCount.setText(String.format(GameContext.instance().multiDeviceStrings.getString("accountGameCount"),gamesPlayed.size()));
	
		// One new tile is created per game and added to the long or short container matching the
		// chosen layout.
		for(int i = 0; i < gamesPlayed.size(); i++) {
			S8AccountGameItemView gameItem = new S8AccountGameItemView(this.getContext());
			gameItem.setupWithGameInfo((StormHashMap)gamesPlayed.get(i));
			if(fullView)
				this.gameIconLongScrollView.addView(gameItem);
			else
			this.gameIconScrollView.addView(gameItem);
		}
		this.setVisibility(View.VISIBLE);
	}
}
