/*
 * Asks whether to revive crops at a shown cost. The constructor inflates the layout, wires revive
 * to fertilize everything and then close, wires wither to close alone, and calls init last to show
 * the cost. Both buttons end in the overridden dismiss, which in FashionStory also asks the game
 * activity to show its order slots.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.MarketActivityBase;

import java.lang.reflect.Method;

public class ReviveCropsDialogView extends DialogView {
	
	TextView amountLabel;
	
	public ReviveCropsDialogView(Context context, int cost) {
		super(context);
		
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("revive_crops_dialog_view"), this,true);
		
		amountLabel = (TextView)findViewById(ResourceHelper.getId("amount_label"));

		View reviveButton = findViewById(ResourceHelper.getId("revive_button"));
		reviveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				reviveButtonPressed();
			}
		});
		
		View witherButton = findViewById(ResourceHelper.getId("wither_button"));
		witherButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// init writes into amountLabel, so it must follow that binding.
		init(cost);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		if( RootAppBase.FASHION_STORY() ) {
			// In FashionStory, show the order slots again once this dialog is closed.
			GameActivity gameActivity = CallCenter.getGameActivity();
			try {
				// The method is looked up by reflection; failures are ignored.
				Method method = GameActivity.class.getMethod("showOrderSlots", View.class);
				// A null game activity makes the instance call throw, which is swallowed the same
				// way as a missing method.
				method.invoke(gameActivity, (View)null);
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Public so the cost can be refreshed on a built dialog; the value is formatted by
	 * stringWithAmount.
	 */
	public void init(int cost) {
		amountLabel.setText(StringUtil.stringWithAmount(cost));
	}
	
	// Action Handling

	void reviveButtonPressed() {
		MarketActivityBase.fertilizeAll();
		dismiss();
	}

}
