/*
 * A single game tile for an account's game strip, made of an app icon and a level label, filled
 * from one game's info map after the constructor inflates the layout.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

public class S8AccountGameItemView extends RelativeLayout {
	protected TextView gameLevelLabel;
	protected S8ImageView appIconImage;

	public S8AccountGameItemView(Context context) {
		super(context);
		this.linkOutLets();
	}
	
	protected void linkOutLets() {
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.s8account_game_item_view, this, true);            
		this.appIconImage = (S8ImageView)findViewById(R.id.app_icon_image);
		this.gameLevelLabel = (TextView)findViewById(R.id.game_level_label);
	}
	
	public void setupWithGameInfo(StormHashMap accountInfo) {
		// The label is "Lv " followed by the map's "level" value, so a level of "12" reads "Lv
		// 12".
		this.gameLevelLabel.setText("Lv " + accountInfo.getString("level"));
		this.appIconImage.setImageUrl(accountInfo.getString("appIcon"));
		// The tile is made visible only once it has been filled.
		this.setVisibility(View.VISIBLE);
	}
}
