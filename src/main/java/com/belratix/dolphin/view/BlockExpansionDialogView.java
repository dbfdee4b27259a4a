/*
 * Shows a purchase dialog for one land expansion, found by id in the game context's expansion map.
 * The static factory builds the view. The view inflates its layout, fills the labels from the
 * expansion's cash and favor costs, and wires the buy and close buttons. Buying checks the user's
 * group size and then cash against the expansion, shows a named dialog and stops at the first
 * shortfall. Otherwise it asks the board manager to add the expansion, closes this dialog, and
 * opens the fertilize dialog for the same id when the expansion's maturity is positive.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

public class BlockExpansionDialogView extends DialogView {
	
	protected Context context;
	protected int expansionId;
	
	protected TextView description;
	protected TextView coinsLabel1;
	protected TextView coinsLabel2;
	protected TextView gemsLabel;
	
	
	protected Button buyButton;
	protected ImageButton closeButton;

	/**
	 * Private, so instances come only from getViewWithBlockExpansion; the id is stored and the UI
	 * is built before the constructor returns.
	 */
	private BlockExpansionDialogView(Context ctx, int expId) {
		super(ctx);
		context = ctx;
		initWithBlockExpansion(expId);
	}
	
	private void buyExpansion(View button) {
		// The expansion map is keyed by the id's decimal string, so expansion 7 is looked up as
		// "7".
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
		UserInfo user = GameContext.instance().userInfo;		
		
		// check neighbor requirement
		if (user.groupSize < expansion.groupSize) {
			DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
			return;
		}
		
		// check coin requirement
		if (user.cash < expansion.cost) {
			DialogManager.instance().showDialog(context, "dialogInsufficientCash");
			return;
		}
		
		BoardManager farm = BoardManager.instance();
		// A null result from addExpansion leaves the dialog open and skips the fertilize step,
		// after both requirement checks have passed.
		if (farm.addExpansion(expansionId, false) == null) return;
		this.dismiss();
		
		if (expansion.maturity > 0) {
			FertilizeBlockExpansionDialogView fertilizeView = FertilizeBlockExpansionDialogView.getViewWithId(context, expansionId, false);
			fertilizeView.show();
		}
	}
	
	
	public static BlockExpansionDialogView getViewWithBlockExpansion(Context ctx, int expId) {
		return new BlockExpansionDialogView(ctx, expId);
	}
		
	protected void initWithBlockExpansion(int expId) {
		this.expansionId = expId;
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
		
		// Inflation has to come before the findViewById lookups, which search the children just
		// attached to this view.
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("block_expansion_dialog_view"), this, true);
		
		this.description = (TextView) findViewById(ResourceHelper.getId("description"));
		this.buyButton = (Button) findViewById(ResourceHelper.getId("buy_button"));
		this.closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
		this.coinsLabel1 = (TextView) findViewById(ResourceHelper.getId("coins_label_1"));
		this.coinsLabel2 = (TextView) findViewById(ResourceHelper.getId("coins_label_2"));
		this.gemsLabel = (TextView) findViewById(ResourceHelper.getId("gems_label"));
		
		if (description != null)
			description.setText("Block Expansion");

		int cashCost = expansion.cost;
		int gemCost = expansion.favorCost;
		String strExpansionMsg = AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_expansion_msg"));
		coinsLabel1.setText(strExpansionMsg);
		// When the layout has no second coin label, the amount and the cash word are packed into
		// the first, e.g. message, " 500 ", cash text; otherwise the first keeps the bare message
		// and the second gets the amount formatted by StringUtil.
		if(coinsLabel2 == null)
		{
	    coinsLabel1.setText(strExpansionMsg+" "+cashCost+" "+AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_cash")) );
		}
		else
		{
  		coinsLabel1.setText(strExpansionMsg);
  		coinsLabel2.setText(StringUtil.stringWithAmount(cashCost));
		}

    // The gems label always reuses the same message prefix, followed by favorCost and the favor
    // points string.
    gemsLabel.setText(strExpansionMsg+" "+gemCost+" "+AppBase.instance().getBaseContext().getResources().getString(com.belratix.app.R.string.favor_points) );
		
		buyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buyExpansion(v);
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
}
