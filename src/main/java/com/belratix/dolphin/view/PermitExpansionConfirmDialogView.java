/*
 * Confirmation dialog for unlocking one expansion, which needs a number of permit items plus a
 * coin or favor price. refresh reads the expansion, the player's permits and the player's currency
 * from GameContext. For each requirement it shows a needed or ready marker, and it enables Expand
 * only when both are ready. The player can buy the missing permits (buyPermits, which then calls
 * refresh), ask group members for permits through PartRequestActivity, or expand via BoardManager.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;

public class PermitExpansionConfirmDialogView extends DialogView {
	
	/**
	 * Key into GameContext.expansions, looked up again as a string on each refresh and each
	 * purchase.
	 */
	private int expansionId;
	/**
	 * Kept for the DialogManager calls, which take the context this dialog was created with.
	 */
	private Context context;
	protected TextView currencyCostLabel;
	protected ImageView currencyCostImage;
	protected TextView numberOfPermitLabel;
	protected View coinsNeededView;
	protected View coinsReadyView;
	protected View permitsNeededView;
	protected View permitsReadyView;
	protected Button askFriendsButton;
	protected Button buyAllButton;
	protected Button expandButton;
	protected Button cancelButton;
	protected Button closeButton;
	
	/**
	 * The constructor already inflates and fills the view, so the returned dialog is ready to
	 * show.
	 */
	public static PermitExpansionConfirmDialogView getViewWithBlockExpansion (Context context, int expansionId) {
		PermitExpansionConfirmDialogView view = new PermitExpansionConfirmDialogView(context, expansionId);
		
		return view;
	}
	
	protected PermitExpansionConfirmDialogView (Context context, int expansionId) {
		super(context);
		this.context = context;
		this.expansionId = expansionId;
		this.initWithBlockExpansion(expansionId);
	}
	
	protected void initWithBlockExpansion (int expansionId) {
		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(ResourceHelper.getLayout("permit_expansion_confirm_dialog_view"), this, true);
		
		currencyCostLabel = (TextView) findViewById(ResourceHelper.getId("currency_cost_label"));
		currencyCostImage = (ImageView) findViewById(ResourceHelper.getId("currency_cost_image"));
		numberOfPermitLabel = (TextView) findViewById(ResourceHelper.getId("number_of_permit_label"));
		coinsNeededView = (View) findViewById(ResourceHelper.getId("coins_needed_view"));
		coinsReadyView = (View) findViewById(ResourceHelper.getId("coins_ready_view"));
		permitsNeededView = (View) findViewById(ResourceHelper.getId("permits_needed_view"));
		permitsReadyView = (View) findViewById(ResourceHelper.getId("permits_ready_view"));
		askFriendsButton = (Button) findViewById(ResourceHelper.getId("ask_friends_button"));
		buyAllButton = (Button) findViewById(ResourceHelper.getId("buy_all_button"));
		expandButton = (Button) findViewById(ResourceHelper.getId("expand_button"));
		cancelButton = (Button) findViewById(ResourceHelper.getId("cancel_button"));
		closeButton = (Button) findViewById(ResourceHelper.getId("close_button"));
		
		askFriendsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                askFriends();
            }
        });

		buyAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyPermits();
			}
		});

		expandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyExpansion();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeButtonClicked();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeButtonClicked();
			}
		});
		
		// Fills the labels right away, so the dialog shows current counts without a separate
		// refresh call.
		this.refresh();
	}
	
	public void refresh () {
		GameContext context = GameContext.instance();
		Expansion expansion = (Expansion)context.expansions.get(String.valueOf(expansionId));
		int numberOfPermitOwned = 0;
		
		if (context.storedItems() != null) {
	        // Owned permits are counted from the stored items keyed by the permit item id. With no
	        // stored items or no entry, the count stays 0.
	        UserItem userPermitItem = context.storedItems().get(String.valueOf(context.appConstants.expansionPermitId));
	        if (userPermitItem != null) {
	        	numberOfPermitOwned = userPermitItem.count;
	        }
		}
		

		// Example: owning 2 of 5 required permits shows "2/5" and leaves needPermit at 3.
		numberOfPermitLabel.setText(numberOfPermitOwned + "/" + expansion.numPermits);
		
		int needPermit = expansion.numPermits - numberOfPermitOwned;
		if (needPermit > 0) {
			permitsNeededView.setVisibility(View.VISIBLE);
			permitsReadyView.setVisibility(View.INVISIBLE);
		} else {
			permitsNeededView.setVisibility(View.INVISIBLE);
			permitsReadyView.setVisibility(View.VISIBLE);
		}
		
		ItemBase favorItem = ItemBase.loadById(context.appConstants.expansionPermitId);
		if (favorItem != null) {
			// The buy-all price is the per-permit favor cost times the permits still missing. For
			// example, 4 per permit with 3 missing shows 12. The text is left unchanged if the
			// permit item cannot be loaded.
			buyAllButton.setText(String.valueOf(favorItem.favorCost * needPermit));
		}
		
		UserInfo userInfo = context.userInfo;
		int costInCash = expansion.cost;
		int costInFavor = expansion.favorCost;
		
		// Only one price is shown: the gem icon and favor cost when the expansion has a favor
		// cost, otherwise coins and cash cost. The readiness check below still tests both.
		if (costInFavor > 0) {
			S8Bitmap.setImageResource(currencyCostImage,ImageUtil.getResourceIdByName("gem_small.png"));
			currencyCostLabel.setText(StringUtil.stringWithAmount(costInFavor));
		} else {
			S8Bitmap.setImageResource(currencyCostImage,ImageUtil.getResourceIdByName("coins_small.png"));
			currencyCostLabel.setText(StringUtil.stringWithAmount(costInCash));
		}
		
		// Ready means the player can cover both the favor cost and the cash cost; a cost of 0
		// always passes.
		if (userInfo.favorAmount >= costInFavor && userInfo.cash >= costInCash) {
			coinsReadyView.setVisibility(View.VISIBLE);
			coinsNeededView.setVisibility(View.INVISIBLE);
		} else {
			coinsReadyView.setVisibility(View.INVISIBLE);
			coinsNeededView.setVisibility(View.VISIBLE);
		}
		
	    // The visibility set above doubles as the readiness state, so both branches before this
	    // must run first. A dimmed background (alpha 50 of 255) marks the disabled button.
	    if (permitsReadyView.getVisibility() == View.VISIBLE && coinsReadyView.getVisibility() == View.VISIBLE) {
	      expandButton.setEnabled(true);
	      expandButton.getBackground().setAlpha(255);
	    } else {
	      expandButton.setEnabled(false);
	      expandButton.getBackground().setAlpha(50);
	    }
	}
	
	public void buyExpansion () {
		Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(this.expansionId));

        UserInfo userInfo = GameContext.instance().userInfo;
        // Checks run in this order and only the first failure is reported: group size, then favor,
        // then cash.
        if (userInfo.groupSize < expansion.groupSize)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
            return;
        }
        else if (userInfo.favorAmount < expansion.favorCost)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
            return;
        }
        else if (userInfo.cash < expansion.cost)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientCash");
            return;
        }

        // An expansion with any favor cost is sent as a partial purchase.
        boolean partialPurchase = expansion.favorCost > 0;

        // The dialog stays open when BoardManager returns null.
        if (BoardManager.instance().addExpansion(this.expansionId, partialPurchase) == null) return;

		dismiss();
	}
	
	public void buyPermits () {
		int permitItemId = GameContext.instance().appConstants.expansionPermitId;
		// An id of 0 means no permit item is configured, so nothing happens.
		if (permitItemId == 0) return;
		
		Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
		
		GameContext context = GameContext.instance();
		UserItem permitItem = context.storedItems().get(String.valueOf(context.appConstants.expansionPermitId));
		int numberOfPermitOwned = (permitItem != null) ? permitItem.count : 0;
		
		int numberOfPermitNeeded = expansion.numPermits - numberOfPermitOwned;
		// Nothing is bought when the player already owns enough permits.
		if (numberOfPermitNeeded <= 0) return;
		
		UserInfo userInfo = GameContext.instance().userInfo;
		Item item = ItemBase.loadById(permitItemId);
		
		if (item == null) return;
		
		// Example: favorCost 4 and 3 permits needed require 12 favor. Cash is checked the same way
		// with the item's cost, and favor is tested first.
		int requiredFavor = item.favorCost * numberOfPermitNeeded;
		if (userInfo.favorAmount < requiredFavor) {
            DialogManager.instance().showDialog(this.context, "dialogInsufficientFP");
            return;
        }
        
        int requiredCash = (int) item.cost * numberOfPermitNeeded;
        if (userInfo.cash < requiredCash) {
            DialogManager.instance().showDialog(this.context, "dialogInsufficientCash");
            return;
        }
        
        // change event
        ChangeEvent.BuyPart chargeEvent = new ChangeEvent.BuyPart();
        // The event carries the purchase time, the permit item id and the quantity bought before
        // it is queued on GameContext.
        chargeEvent.time = GameContext.instance().now();
        chargeEvent.itemId = item.id;
        chargeEvent.quantity = numberOfPermitNeeded;
        GameContext.instance().addChangeEvent(chargeEvent);
            
        // Quest progress sees both the item gain and the cash spent. The permits are added to
        // stored items so the next refresh counts them.
        QuestManager.instance().gainItem(item, numberOfPermitNeeded);
            
        QuestManager.instance().spendCash((int)item.cost * numberOfPermitNeeded, item);
            
        BoardManager.instance().storeItem(item.id, numberOfPermitNeeded);
        
        // The user's favor and cash are adjusted by the same totals that were checked above.
        userInfo.adjustFavorAmount(requiredFavor);
        userInfo.adjustCashAmount(requiredCash);
        
		// Recomputes the counts so permitsReadyView and the Expand button reflect the new permits.
		this.refresh();
	}
	
	public void closeButtonClicked() {
		dismiss();
	}	
	
	public void askFriends() {
		// Without group members there is nobody to ask, so the dialog closes and the
		// invite-neighbor action runs instead.
		if (GameContext.instance().groupMembers == null || GameContext.instance().groupMembers.size() == 0) {
            dismiss();
            DialogManager.instance().handleAction(this.context,"inviteNeighbor");
            return;
        }
        else
        {
            int itemId = GameContext.instance().appConstants.expansionPermitId;
            
            if (itemId == 0)
            	return;

            // The permit item id and the close page and animations are stored in CallCenter under
            // PartRequestActivity before jumping to that page. The dialog is dismissed afterwards.
            CallCenter.set("PartRequestActivity", "itemId", itemId);
            CallCenter.set("PartRequestActivity", "onClosePageName", "GameActivity");
            CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", R.anim.slide_up);
            CallCenter.set("PartRequestActivity", "onCloseExitAnimation", R.anim.slide_down);
            
            RootAppBase.jumpToPage("PartRequestActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            
            dismiss();
        }
	}
}
