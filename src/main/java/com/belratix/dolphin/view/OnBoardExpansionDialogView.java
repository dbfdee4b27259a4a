/*
 * Shows the purchase dialog for an on-board expansion that can be bought with coins or with favor
 * points. The constructor inflates the layout, wires the buy, favor and close buttons, and then
 * calls init. init fills the labels from two item ids and stores each id as its button's tag.
 * Either buy button goes to buyExpansion. That method reloads the item from the clicked button's
 * tag and checks the matching balance. It then opens an insufficient-funds dialog, or it starts
 * the purchase and dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Locale;

public class OnBoardExpansionDialogView extends DialogView
{
	
    protected Context context;
    private View buyButton;
    private View buyWithGemsButton;
    private TextView coinsLabel;
    private TextView gemsLabel;
    private TextView description;
    private TextView neighborsLabel;
    
    
	public OnBoardExpansionDialogView(Context context, int[] itemId)
    {
		super(context);
		this.context = context;
	
        // Inflate the layout
        S8LayoutInflater.getInflater(context).inflate(R.layout.on_board_expansion_dialog_view, this, true);
        

        // Setup all the outlets
        buyButton = findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buyExpansion(view);
            }
        });
        
        buyWithGemsButton = findViewById(R.id.buy_with_gems_button);
        // The favor point button is optional in the layout, so every use of it is null-checked.
        if(buyWithGemsButton != null)
        {
        	buyWithGemsButton.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View view)
        		{
        			buyExpansion(view);
        		}
        	});
        }
        
        coinsLabel = (TextView) findViewById(R.id.coins_label);
        description = (TextView) findViewById(R.id.description_label);
        gemsLabel = (TextView) findViewById(R.id.gems_label);
        neighborsLabel = (TextView) findViewById(R.id.neighbors_label);

        // Setup the close button
        ImageButton button = (ImageButton) findViewById(R.id.close_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        
        init(itemId);
    }

  
	// Accepting 2 item ids, first priced with Coins, second priced with FP
	private void init(int[] itemIds)
	{
		// Any array other than exactly two ids leaves the labels and button tags as inflated.
		if(itemIds == null || itemIds.length != 2)
			return;
		
		int buyId = itemIds[0];
		int buyWithGemsId = itemIds[1];
        
		// The id is kept as the tag so buyExpansion can reload the item when this button is
		// clicked.
		buyButton.setTag(buyId);
		
		if(buyWithGemsButton != null)
			buyWithGemsButton.setTag(buyWithGemsId);

		ItemBase buyItemBase = ItemBase.loadById(buyId);
		ItemBase buyWithGemsItemBase = ItemBase.loadById(buyWithGemsId);

		// Setup the expansion text
		description.setText("Expand to " + buyItemBase.rewardValue/120 + "x" + buyItemBase.rewardValue2/120 + "!");

		// Only the coin button is enabled or disabled by the level and neighbor checks; the favor
		// point button keeps its inflated state.
		if(buyItemBase.minLevel <= GameContext.instance().userInfo.getLevel())
		{
			coinsLabel.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			
			int groupSize = 0;
			if (GameContext.instance().groupMembers!= null)
				groupSize = GameContext.instance().groupMembers.size();
			
			// The user counts as one member: with minGroupSize 4 and one group member, diff is 2
			// and the label reads "(2 more neighbors needed)".
			if(buyItemBase.minGroupSize > groupSize + 1)
			{
				int diff = buyItemBase.minGroupSize - (groupSize + 1);
				neighborsLabel.setText(String.format(Locale.ENGLISH, "(%d more neighbor%s needed)", diff, diff == 1 ? "" : "s"));
				neighborsLabel.setVisibility(View.VISIBLE);
				buyButton.setEnabled(false);
				// A disabled button is dimmed to alpha 127, on the image itself for an ImageView
				// or otherwise on its background drawable.
				if(buyButton instanceof ImageView)
					((ImageView)buyButton).setAlpha(127);
				else
					buyButton.getBackground().setAlpha(127);
			}
			else
			{
				neighborsLabel.setVisibility(View.GONE);
				buyButton.setEnabled(true);
				if(buyButton instanceof ImageView)
					((ImageView)buyButton).setAlpha(255);
				else
					buyButton.getBackground().setAlpha(255);
			}
		}
		else
		{
			// Below the minimum level, the neighbor label shows the required level instead.
			neighborsLabel.setText("(Level " + buyItemBase.minLevel + " Required)");
			neighborsLabel.setVisibility(View.VISIBLE);
			buyButton.setEnabled(false);
			if(buyButton instanceof ImageView)
				((ImageView)buyButton).setAlpha(127);
			else
				buyButton.getBackground().setAlpha(127);
		}

		// Both price labels are set whatever the level and group checks decided.
		coinsLabel.setText("Expand for " + StringUtil.stringWithAmount(buyItemBase.cost) + " Coins");
		gemsLabel.setText("Expand for " + buyWithGemsItemBase.favorCost + " " + this.getContext().getResources().getString(R.string.favor_points));
	}

	/**
	 * Passes the coin item id and then the favor point item id, the order init expects.
	 */
	public static OnBoardExpansionDialogView viewWithExpansion(Context context, int id, int idWithGems)
    {   	
    	OnBoardExpansionDialogView dialogView = new OnBoardExpansionDialogView(context, new int[]{id, idWithGems});

        return dialogView;
    }

	public void buyExpansion(View v)
	{
		// The tag picks the item, so one handler serves both buttons and the item's own prices
		// decide which checks apply; a price of zero skips its check.
		ItemBase buyItemBase = ItemBase.loadById((Integer)v.getTag());
		
		// First check the coin price, then the favor point price
		if (buyItemBase.cost > 0 && buyItemBase.cost > GameContext.instance().userInfo.cash)
			DialogManager.instance().showInsufficientCashDialog(context, buyItemBase.id);
		else if (buyItemBase.favorCost > 0 && buyItemBase.favorCost > GameContext.instance().userInfo.favorAmount)
			DialogManager.instance().showDialog(context, "dialogInsufficientFP");
		else
		{
			// When neither balance falls short, processing is shown, the buy request is sent and
			// the dialog closes.
			ViewUtil.setProcessing(true);
			MarketActivityBase.buyItem(buyItemBase.id);
			dismiss();
		}
	}

}
