/*
 * Shows the dialog for an expired cell, offering to recover it for favor points or trash it. On
 * creation it requests the dead-contract interstitial, which is played after a successful trash.
 * recoverContract checks the user's favor balance, fertilizes the cell through BoardManager and
 * reports failures in a message dialog; clearContract clears the cell and then refreshes caller.
 * The constructor leaves caller null, so refreshes happen only when the opener sets it.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class FactoryExpirationView extends DialogView
{
	public Cell factoryCell;
	public Refreshable caller;

	public TextView fertilizeCostLabel;

	public FactoryExpirationView(Context context, Cell cell)
	{
		super(context);

		this.factoryCell = cell;

		S8LayoutInflater.getInflater(context).inflate(this.getLayout(), this, true);

		this.fertilizeCostLabel = (TextView)this.findViewById(R.id.fertilize_cost_label);

		this.findViewById(R.id.recover_dish_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				recoverContract();
			}
		});

		this.findViewById(R.id.trash_dish_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				clearContract();
			}
		});

		this.findViewById(R.id.close_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		int fertilizeCost = cell.getFertilizeCost();

		// A cost of zero or less leaves the label's layout text in place.
		if (fertilizeCost > 0)
		{
			this.fertilizeCostLabel.setText(String.valueOf(fertilizeCost));
		}

		AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue());
	}

	protected int getLayout()
	{
		return R.layout.factory_expiration_view;
	}

	public void recoverContract()
	{
		int fertilizeCost = this.factoryCell.getFertilizeCost();

		if (fertilizeCost > 0)
		{
			// The balance is compared directly. For example, a cost of 12 with 10 favor points
			// shows the insufficient dialog and keeps this view open.
			if (GameContext.instance().userInfo.favorAmount < fertilizeCost)
			{
				DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
				return;
			}

			if (BoardManager.instance().fertilizeCell(this.factoryCell))
			{
				AppBase.instance().playSound("fertilize_all");

				if (RootAppBase.ZOO_STORY())
				{
					// Under the ZOO_STORY() flag, the market is also given the cost of the
					// fertilizer used.
					com.belratix.dolphin.activity.MarketActivityBase.fertilizerSelected(fertilizeCost);
				}

				if (this.caller != null)
				{
					this.caller.refresh();
				}
			}
			else
			{
				com.belratix.base.StormHashMap hmap = new com.belratix.base.StormHashMap();

				hmap.put("headerImage", "header_failure.png");
				hmap.put("description", "Cannot recover contract.");
				com.belratix.base.view.MessageDialogView.getView(this.getContext(), hmap).show();
			}

			// Reached after both success and failure of fertilizeCell, so the view closes even
			// when the failure message appears.
			this.dismiss();
		}
		else
		{
			// A cost of zero or less is reported as an invalid contract, and the view stays open.
			com.belratix.base.StormHashMap hmap = new com.belratix.base.StormHashMap();

			hmap.put("headerImage", "header_failure.png");
			hmap.put("description", "Invalid contract.");
			com.belratix.base.view.MessageDialogView.getView(this.getContext(), hmap).show();
		}
	}

	public void clearContract()
	{
		// When HAS_CONTRACTS() is false, the trash button does nothing, not even dismiss.
		if (RootAppBase.HAS_CONTRACTS())
		{
			// Dismissing first lets a failure message show on its own rather than stacked on this
			// view.
			this.dismiss();

			boolean success = BoardManager.instance().clearContractCell(this.factoryCell);

			if (!success)
			{
				com.belratix.base.StormHashMap hmap = new com.belratix.base.StormHashMap();

				hmap.put("headerImage", "header_failure.png");
				hmap.put("description", "Can't clear contract");
				com.belratix.base.view.MessageDialogView.getView(this.getContext(), hmap).show();
			}
			else
			{
				if (RootAppBase.ZOO_STORY())
				{
					// Under ZOO_STORY() the game switches into clear mode instead of playing the
					// cleaning sound.
					CallCenter.getGameActivity().setMode(GameMode.GameModeClear);
				}
				else
				{
					AppBase.instance().playSound("stove_clean");
				}

				if (this.caller != null)
				{
					this.caller.refresh();
				}

				AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue(), (Activity)getContext());
			}
		}
	}
}
