/*
 * Builds the dialog for a producing cell that lets the player finish it with favor points, finish
 * every eligible cell at once, cancel or replace it, or watch a rewarded video to shorten its
 * timer. The constructor inflates the layout, wires each button, fills the cost labels from the
 * cell and from the list BoardManager returns, and picks recover or finish wording depending on
 * whether the cell is dead. For a live cell that can show a video, it registers a game loop timer
 * that calls updateMaturityTimer until the cell matures; that method then removes the timer under
 * the same shared name. The constructor never sets caller, so whoever opens the dialog must assign
 * it, because the button handlers refresh it or delegate to it.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.rewardedvideo.DolphinRewardedVideoAdsTimerSpeedupProtocol;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FactoryActionsView extends DialogView
{
	/**
	 * Key under which the maturity timer is added to and removed from GameController; both calls
	 * must use this same name, or the timer keeps running after the cell matures.
	 */
	public static final String FACTORY_ACTIONS_VIEW_UPDATE_MATURITY_TIMER = "FactoryActionsView.updateMaturityTimer()";

	public Cell factoryCell;
	/**
	 * The handlers cast this to Refreshable, and the catalog path in cancelContract casts it to
	 * ItemSelectedProtocol, so it must implement whichever one the chosen path uses.
	 */
	public Object caller;

	public RelativeLayout fertilizeAllView;
	public TextView fertilizeAllCostLabel;
	public TextView fertilizeCostLabel;

	public TextView fertilizeAllTextLabel;
	public TextView fertilizeTextLabel;
	public TextView fertilizeCancelTextLabel;
	public Button fertilizeAllButton;
	/**
	 * Computed once in the constructor, so completeAllContracts looks up each entry on the board
	 * again before fertilizing.
	 */
	public List<Cell> arrayCellsToFertilize;
	private TextView watchAdLabel;
	private Button watchAdButton;
	private View watchAdView;

	private DolphinRewardedVideoAdsTimerSpeedupProtocol timerSpeedupManager;

	/**
	 * The first %s receives the speedup one video grants and the second the time still remaining;
	 * updateMaturityTimer formats both.
	 */
	public static final String S_FERTILIZE_FINISH_THIS_CONTRACT_WITH_AD = "Watch an ad to speed up cooking by %s (%s)"; // Using printf 2 %s
	public static final String S_FERTILIZE_RECOVER_THIS_CONTRACT_WITH_AD = "Watch an ad to recover this dish";
	public static final String S_FERTILIZE_FINISH_THIS_SHORT_TIME_CONTRACT_WITH_AD = "Watch an ad to instantly complete this dish";

	public FactoryActionsView(Context context, Cell cell)
	{
		super(context);

		this.factoryCell = cell;

		S8LayoutInflater.getInflater(context).inflate(this.getLayout(), this, true);

		this.fertilizeAllView = (RelativeLayout)this.findViewById(ResourceHelper.getId("fertilize_all_view"));
		this.fertilizeAllCostLabel = (TextView)this.findViewById(ResourceHelper.getId("fertilize_all_cost_label"));
		this.fertilizeAllTextLabel = (TextView)this.findViewById(ResourceHelper.getId("fertilize_all_text_label"));
		this.fertilizeCostLabel = (TextView)this.findViewById(R.id.fertilize_cost_label);
		this.fertilizeTextLabel = (TextView)this.findViewById(ResourceHelper.getId("fertilize_text_label"));
		this.fertilizeCancelTextLabel = (TextView)this.findViewById(ResourceHelper.getId("fertilize_cancel_text_label"));

		this.fertilizeAllButton = (Button)this.findViewById(ResourceHelper.getId("finish_all_dishes_button"));

		watchAdLabel = (TextView) findViewById(ResourceHelper.getId("watch_ad_label"));
		watchAdButton = (Button) findViewById(ResourceHelper.getId("watch_ad_button"));
		watchAdView = findViewById(ResourceHelper.getId("watch_ad_view"));

		// The shared speedup manager is bound to this cell here, before canShowVideo and playVideo
		// are called on it below.
		timerSpeedupManager = DolphinRewardedVideoAdsTimerSpeedupProtocol.instance();
		timerSpeedupManager.setupWithCell(cell);

		if (this.fertilizeAllButton != null)
		{
			this.fertilizeAllButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					completeAllContracts();
				}
			});
		}

		// INVISIBLE rather than GONE keeps the ad row's space in the layout when no video is
		// available.
		boolean canShowRewardedVideo = timerSpeedupManager.canShowVideo();
		if (watchAdView != null) {
			watchAdView.setVisibility(canShowRewardedVideo ? VISIBLE : INVISIBLE);
		}
		ViewUtil.setOnClickListener(watchAdButton, new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerSpeedupManager.playVideo();
				// The dialog closes right after the video is requested, so nothing in this view
				// waits for the video to finish.
				dismiss();
			}
		});

		this.findViewById(R.id.finish_dish_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				completeContract();
			}
		});

		this.findViewById(R.id.cancel_dish_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				cancelContract();
			}
		});

		this.findViewById(R.id.close_button).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// When the cost is zero or less, the label keeps whatever text the layout gives it.
		int fertilizeCost = cell.getFertilizeCost();
		if (fertilizeCost > 0)
		{
			this.fertilizeCostLabel.setText(String.valueOf(fertilizeCost));
		}

		// The cell and its dead flag go to BoardManager, which returns the cells that the
		// finish-all button acts on and whose costs are summed below.
		this.arrayCellsToFertilize = BoardManager.instance().cellsToFertilize(cell.isDead(), cell);

		if (this.fertilizeAllView != null)
		{
			// Finish-all is offered only for two or more cells when BoardManager supports it. For
			// example, three cells costing 5, 5 and 10 show 20; a total of zero leaves the label
			// untouched.
			if (this.arrayCellsToFertilize.size() >= 2 && BoardManager.instance().isFertilizeAllSupported())
			{
				this.fertilizeAllView.setVisibility(View.VISIBLE);

				int costToFertilizeAll = 0;

				for (Cell fertilizingCell : this.arrayCellsToFertilize)
				{
					costToFertilizeAll += fertilizingCell.getFertilizeCost();
				}

				if (costToFertilizeAll > 0 && this.fertilizeAllCostLabel != null)
				{
					this.fertilizeAllCostLabel.setText(String.valueOf(costToFertilizeAll));
				}

			}
			else
			{
				this.fertilizeAllView.setVisibility(View.GONE);
			}
		}

		Resources res = AppBase.instance().getBaseContext().getResources();

		if (cell.isDead())
		{
			if (this.fertilizeAllTextLabel != null)
			{
				// A resource id of 0 is treated as not found, and the label then keeps its layout
				// text.
				int resourceId = ResourceHelper.getString("fertilize_recover_all_contract");

				if (resourceId != 0)
				{
					String fertilizeAllTextLabel = res.getString(resourceId);

					// Locale.ENGLISH keeps the inserted count in ASCII digits whatever the device
					// locale.
					this.fertilizeAllTextLabel.setText(String.format(Locale.ENGLISH, fertilizeAllTextLabel, arrayCellsToFertilize.size()));
				}
			}

			if (this.fertilizeTextLabel != null)
			{
				int resourceId = ResourceHelper.getString("fertilize_recover_this_contract");

				if (resourceId != 0)
				{
					String text = res.getString(resourceId);

					this.fertilizeTextLabel.setText(text);
				}
			}

			if (this.fertilizeCancelTextLabel != null)
			{
				int resourceId = ResourceHelper.getString("fertilize_clear_this_contract");

				if (resourceId != 0)
				{
					String text = res.getString(resourceId);

					this.fertilizeCancelTextLabel.setText(text);
				}
			}
			if (watchAdLabel != null)
			{
				watchAdLabel.setText(S_FERTILIZE_RECOVER_THIS_CONTRACT_WITH_AD);
			}

			// Requests the interstitial for the dead-contract placement. cancelContract,
			// completeContract or completeAllContracts play it after handling a dead cell.
			AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue());
		}
		else
		{
			if (this.fertilizeAllTextLabel != null)
			{
				int resourceId = ResourceHelper.getString("fertilize_finish_all_contract");

				if (resourceId != 0)
				{
					String fertilizeAllTextLabel = res.getString(resourceId);

					this.fertilizeAllTextLabel.setText(String.format(Locale.ENGLISH, fertilizeAllTextLabel, arrayCellsToFertilize.size()));
				}
			}

			if (this.fertilizeTextLabel != null)
			{
				int resourceId = ResourceHelper.getString("fertilize_finish_this_contract");

				if (resourceId != 0)
				{
					String text = res.getString(resourceId);

					this.fertilizeTextLabel.setText(text);
				}
			}

			if (this.fertilizeCancelTextLabel != null)
			{
				int resourceId = ResourceHelper.getString("fertilize_cancel_this_contract");

				if (resourceId != 0)
				{
					String  text = res.getString(resourceId);

					this.fertilizeCancelTextLabel.setText(text);
				}
			}

			// The maturity timer starts only for live cells when a video can be shown, since only
			// then does the ad label count down.
			if (canShowRewardedVideo) {
				GameLoopTimerSelector timerSelector = GameLoopTimerSelector.timerSelector(FACTORY_ACTIONS_VIEW_UPDATE_MATURITY_TIMER, new Runnable() {
					@Override
					public void run() {
						updateMaturityTimer();
					}
				}, 0.5, 0.5, true);
				com.belratix.app.controllers.GameController.instance().addGameLoopTimerSelector(timerSelector, true);
				// Calling it once directly fills the ad label at once instead of waiting for the
				// first timer tick.
				updateMaturityTimer();
			}
		}
	}

	/**
	 * Go to contract replacement page
	 */
	public void cancelContract()
	{
		// Dead cells under the BAKERY_STORY() flag are cleared in place; otherwise the player is
		// sent to a replacement screen. Dismissing first means a failure dialog opens on its own
		// rather than over this one.
		if (RootAppBase.BAKERY_STORY() && this.factoryCell.isDead())
		{
			this.dismiss();

			boolean success = BoardManager.instance().clearContractCell(this.factoryCell);

			if (!success)
			{
				StormHashMap hmap = new StormHashMap();

				hmap.put("headerImage", "header_failure.png");
				hmap.put("description", "Can't clear contract");
				com.belratix.base.view.MessageDialogView.getView(this.getContext(), hmap).show();
			}
			else
			{
				AppBase.instance().playSound("stove_clean");

				if (this.caller != null)
				{
					((Refreshable) this.caller).refresh();
				}

				AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue(), (Activity)getContext());
			}

		}
		else if (!RootAppBase.FASHION_STORY())
		{
			// The values are stored in CallCenter before the activity starts, so
			// ProductionActivity can read the cell and the page to return to.
			CallCenter.set("ProductionActivity", "factoryCell", this.factoryCell);

			this.dismiss();

			CallCenter.set("ProductionActivity", "onClosePageName", "GameActivity");

			Intent i = CallCenter.getActivityIntent(CallCenter.getGameActivity(), "ProductionActivity");

			CallCenter.getGameActivity().startActivity(i, R.anim.slide_up, AppBase.menuSlideOutSound);
		}
		else
		{
			this.dismiss();

			// On this path caller becomes the catalog's selection delegate, and both close and
			// back return to OrderSlotActivity.
			CallCenter.set("CatalogActivity", "itemSelectedDelegate", (ItemSelectedProtocol)this.caller);
			CallCenter.set("CatalogActivity", "onClosePageName", "OrderSlotActivity");
			CallCenter.set("CatalogActivity", "onBackPageName", "OrderSlotActivity");

			RootAppBase.jumpToPage("CatalogViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);

		}
	}

	/**
	 * Apply fertilizer on all non-fertilized dish
	 */
	protected void completeAllContracts()
	{
		List<Cell> nonFertilizedCells = new ArrayList<Cell>();
		int result = 0;

		// Look up each cell again on the current board
		for (CellBase cell : arrayCellsToFertilize)
		{
			nonFertilizedCells.add(GameContext.instance().board.getExactCell(cell.getPoint(), cell.itemId));
		}

		// fertilizeAll returns 2 when favor points are short and 1 on success; any other value
		// falls through to the dismiss with no sound or ad.
		result = BoardManager.instance().fertilizeAll(nonFertilizedCells);

		if (result == 2)
		{
			// Returning here skips the dismiss, so this dialog stays open under the
			// insufficient-points dialog.
			DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
			return;
		}
		else if (result == 1)
		{
			com.belratix.base.util.SoundEffect.play("fertilize_all");

			if (RootAppBase.FASHION_STORY())
			{
				if (this.caller != null)
				{
					((Refreshable) this.caller).refresh();
				}
			}
			// The interstitial requested in the constructor is played only if the tapped cell is
			// still reported dead after fertilizing.
			if (this.factoryCell.isDead())
			{
				Log.e("=====>", "FactoryActionView 2/3> playInterstitialForPlacement > INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT");
				AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue(), (Activity)getContext());
			}
		}

		this.dismiss();
	}

	/**
	 * Apply fertilizer on current non-fertilized dish
	 */
	protected void completeContract()
	{
		int fertilizeCost = this.factoryCell.getFertilizeCost();

		if (fertilizeCost > 0)
		{
			// A zero secondaryItemId falls back to the cell's own itemId. For example,
			// secondaryItemId 0 and itemId 42 passes 42 to the affordability check.
			int itemId = this.factoryCell.secondaryItemId;

			if (itemId == 0)
			{
				itemId = this.factoryCell.itemId;
			}

			// If the player cannot afford the cost, the method returns without dismissing and
			// leaves the dialog open.
			if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.COMPLETE_CONTRACT, fertilizeCost, PurchaseManager.CurrencyType.FAVORPOINTS, itemId))
			{
				return;
			}

			// The dialog is dismissed below whether or not fertilizeCell succeeds; only the sound,
			// the refresh and the interstitial depend on success.
			if (BoardManager.instance().fertilizeCell(this.factoryCell))
			{
				com.belratix.base.util.SoundEffect.play("fertilize_all");

				if (this.caller != null && this.caller instanceof Refreshable)
				{
					((Refreshable) this.caller).refresh();
				}

				if (this.factoryCell.isDead())
				{
					Log.e("=====>", "FactoryActionView 1/3> playInterstitialForPlacement > INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT");
					AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT.getValue(), (Activity)getContext());
				}
			}

			if (RootAppBase.FASHION_STORY())
			{
				if (this.caller != null)
				{
					((Refreshable) this.caller).refresh();
				}
			}

			this.dismiss();
		}
		else
		{
			// With no positive cost there is nothing to charge, so the dialog simply closes.
			this.dismiss();
		}
	}

	protected int getLayout()
	{
		return R.layout.factory_actions_view;
	}
	
	public void updateMaturityTimer()
	{
		double timeToMaturity = factoryCell.secondsToMaturity();
		// secondsLeft is the speedup for one video, which BoardManager derives from the remaining
		// time: start time plus the secondary item's maturity, minus now.
		int secondsLeft = BoardManager.instance().secondsPerRewardedVideoAdsRemainingTime(factoryCell,
				factoryCell.getStartTime() + factoryCell.getSecondaryItem().maturity - GameContext.instance().now());
		if (watchAdButton != null) {
			// The button is enabled again on every tick and is disabled below only once the cell
			// has matured.
			watchAdButton.setEnabled(true);
		}
		// If one video covers the rest of the time, the label offers instant completion. For
		// example, 200 seconds to go with a 300-second speedup takes this branch, while 600
		// seconds to go shows the speedup and the remaining time.
		if (timeToMaturity <= secondsLeft) {
			if (watchAdLabel != null) {
				watchAdLabel.setText(S_FERTILIZE_FINISH_THIS_SHORT_TIME_CONTRACT_WITH_AD);
			}
		} else {
			String timeLeftString = StringUtil.shortTimeRemainingString(timeToMaturity);
			String secondsLeftString = StringUtil.maturityStringWithFormat(secondsLeft);
			if (watchAdLabel != null) {
				watchAdLabel.setText(String.format(S_FERTILIZE_FINISH_THIS_CONTRACT_WITH_AD, secondsLeftString, timeLeftString));
			}
		}
		// Once the cell has matured, the timer removes itself by name, so no further ticks update
		// this view.
		if (timeToMaturity <= 0) {
			GameController.instance().removeGameLoopTimerSelector(FACTORY_ACTIONS_VIEW_UPDATE_MATURITY_TIMER);
			if (watchAdButton != null) {
				watchAdButton.setEnabled(false);
			}
		}
	}
}
