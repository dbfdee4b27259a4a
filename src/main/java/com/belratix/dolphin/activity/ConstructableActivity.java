/*
 * Shows the parts a cell's constructable still needs and lets the user buy them with favor points,
 * ask group members for them, or build once every part is in storage. Callers set the public cell
 * and onClose fields before the page opens. refresh derives the target item through
 * constructingItem, fills up to six part rows and computes the buy-all total and build-button
 * state. Each purchase records a ChangeEvent, stores the items, deducts favor, reports to
 * QuestManager and then refreshes. The static buyAllParts works from any screen through the
 * current activity.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConstructableItemView;

import java.util.AbstractMap;
import java.util.ArrayList;

public class ConstructableActivity extends S8Activity {
	public ImageButton closeButton;
	public TextView descriptionLabel;
	
	/**
	 * These six views are fixed by the layout. refresh hides unused ones and never shows a seventh
	 * part.
	 */
	public ConstructableItemView[] partViews;	
	public Button buyAllButton;
	/**
	 * When cell is null, or has no item, constructingItem returns null and refresh does nothing.
	 */
	public Cell cell;
	public View buildButton;
	
	/**
	 * Passed to jumpToPage on close and forwarded to PartRequestActivity. When onClosePageName is
	 * null, closing goes to GameActivity.
	 */
	public int onCloseEnterAnimation;
	public int onCloseExitAnimation;
	public String onClosePageName;	

	/**
	 * Sums favorCost times quantity over the missing parts. For example, part A at 3 favor x2 plus
	 * part B at 5 favor x1 gives 11. If the user holds less than 11, only the insufficient-points
	 * dialog is shown and nothing changes. Otherwise one BuyAllConstructableParts event is
	 * recorded for the whole purchase, then each part is stored, paid for and reported.
	 */
	public static void buyAllParts(int constructableId) {
		StormHashMap parts = BoardManager.instance().missingParts(constructableId);

		int totalFavorCost = 0;
		Item item;
		for (String itemId : parts.keySet()) {
			item = (Item) Item.loadById(Integer.valueOf(itemId));
			int quantity = parts.getDictionary(itemId).getInt("quantity");
			totalFavorCost += (item.favorCost * quantity);
		}		

		// Being static, the method has no own page. It uses the current activity for the dialog
		// and refreshes it only if it is a ConstructableActivity.
		S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
		
		if (GameContext.instance().userInfo.favorAmount < totalFavorCost) {
			DialogManager.instance().showDialog(activity, "dialogInsufficientFP");
			return;
		}
		
		ChangeEvent.BuyAllConstructableParts event = new ChangeEvent.BuyAllConstructableParts();
		event.time = GameContext.instance().now();
		event.itemId = constructableId;
		GameContext.instance().addChangeEvent(event);

		for (String itemId : parts.keySet()) {
			item = (Item) Item.loadById(Integer.valueOf(itemId));

			int quantity = parts.getDictionary(itemId).getInt("quantity");
			BoardManager.instance().storeItem(item.id, quantity);

			int favorSpent = item.favorCost * quantity;
			GameContext.instance().userInfo.favorAmount -= favorSpent;
			QuestManager.instance().gainItem(item, quantity);
			// Quests are told of item.cost times quantity truncated to int, while the balance
			// actually reduced is favor.
			QuestManager.instance().spendCash((int) (item.cost * quantity),	item);
		}
		
		if (activity instanceof ConstructableActivity) {
			((ConstructableActivity) activity).refresh();
		}
	}
	
	/**
	 * Nothing happens unless buildConstructable succeeds. On success, selection, cursor and
	 * confirm-model attachment are cleared before the page closes. The cell's view is then dropped
	 * and rebuilt so the finished item is drawn.
	 */
	public void build(View view) {
		if (BoardManager.instance().buildConstructable(cell)) {
			GameController.instance().setSelectedCell(null);
			Cursor.instance().setAttachedCell(null);
			if (ConfirmModel.instance().getSuggestedMode() == GameMode.GameModeShowActions) {
				ConfirmModel.instance().removeSuggestion();
			}
			ConfirmModel.instance().setAttachedCell(null);
			AppBase.instance().playSound("level_up"); //$NON-NLS-1$
			forceClose(view);
			
			cell.clearAssociatedView();
			cell.refreshView();
		}
	}
	
	public void buyParts(View view) {
		// The tag is the part set on the buy-one button by refresh.
		Item item = (Item) view.getTag();
		if (item == null) return;

		if (GameContext.instance().userInfo.favorAmount < item.favorCost) {
			DialogManager.instance().showDialog(this, "dialogInsufficientFP");
			return;
		}
		
		// A single part is recorded with the constructable it belongs to, taken from
		// constructingItem.
		ChangeEvent.BuyPart event = new ChangeEvent.BuyPart();
		event.time = GameContext.instance().now();
		event.itemId = item.id;
		event.quantity = 1;
		event.constructableId = constructingItem().id;
		GameContext.instance().addChangeEvent(event);
		
		QuestManager.instance().gainItem(item, 1);
        QuestManager.instance().spendCash((int)item.cost, item);
		
		BoardManager.instance().storeItem(item);
		
		GameContext.instance().userInfo.favorAmount -= item.favorCost;
		// Refreshing updates the count label and may enable the build button once this was the
		// last missing part.
		refresh();
	}
	
	public void buyAllParts(View view) {
		buyAllParts(constructingItem().id);
	}
	
	/**
	 * The total is read back from the button text that refresh filled in. A null View argument
	 * resolves to the instance buyAllParts(View), which repeats the favor check inside the static
	 * method.
	 */
	public void confirmBuyAllParts(View view) {
		int totalFavorCost = Integer.valueOf((String) buyAllButton.getText());
		
		if (totalFavorCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(this, "dialogInsufficientFP");
			return;
		}
		
		buyAllParts(null);
	}	
	
	/**
	 * A cell under construction is building its own item. Otherwise the target is the upgraded
	 * form of the cell's current item.
	 */
	protected Item constructingItem() {
		if (cell == null) {
			return null;
		}
		else if (cell.isUnderConstruction()) {
			return (Item) cell.getItem();
		}
		else if (cell.getItem() != null){
			return (Item) cell.getItem().upgradedItem();
		}
		else {
			return null;
		}
	}

	public void forceClose(View view) {
		String pageName = (onClosePageName != null) ? onClosePageName : "GameActivity";
		RootAppBase.jumpToPage(pageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound );
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		setContentView(R.layout.constructable_activity);

		closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forceClose(v);
			}
		});
		
		descriptionLabel = (TextView) findViewById(R.id.description_label);
		
		partViews = new ConstructableItemView[6];
		partViews[0] = (ConstructableItemView) findViewById(R.id.part_view_1);
		partViews[1] = (ConstructableItemView) findViewById(R.id.part_view_2);
		partViews[2] = (ConstructableItemView) findViewById(R.id.part_view_3);
		partViews[3] = (ConstructableItemView) findViewById(R.id.part_view_4);
		partViews[4] = (ConstructableItemView) findViewById(R.id.part_view_5);
		partViews[5] = (ConstructableItemView) findViewById(R.id.part_view_6);	
		
		buyAllButton = (Button) findViewById(R.id.buy_all_button);
		buyAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmBuyAllParts(v);
			}
		});		
		
		buildButton = (View) findViewById(R.id.build_button);
		// Giving the build button its own drawable state keeps the alpha changes in refresh from
		// affecting other views that share the same background.
		if (buildButton instanceof S8ImageButton) {
			((S8ImageButton)buildButton).setUsePrivateDrawable(true);
		} else if (buildButton instanceof Button) {
			((Button)buildButton).getBackground().mutate();			
		}		
				
		buildButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build(v);
			}
		});		
			
		refresh();
	}
	
	@Override
	public void refresh() {
		ItemBase item = constructingItem();
		if (item == null) return;
		
		if (descriptionLabel != null) {
			String string = getResources().getString(R.string.constructable_description, item.name);
			descriptionLabel.setText(string);
		}
		
		// Rows follow the key order of the parts map. Each part's required quantity is its
		// "quantity" entry.
		AbstractMap parts = item.parts();
		ArrayList<String> orderedParts = new ArrayList<String>( parts.keySet() );
		
		boolean needsFinalParts = false;
		int totalFavorCost = 0;
		
		for (int i = 0; i < 6; i++) {
			if (i >= orderedParts.size()) {
				partViews[i].setVisibility(View.GONE);
				continue;
			}
			
			String itemId = orderedParts.get(i);
			ItemBase part = ItemBase.loadById(Integer.valueOf(itemId));
			
			partViews[i].partLabel.setText(part.name);			
			partViews[i].partImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(part.imagePath));
			
			int requiredQuantity = item.parts().getDictionary(itemId).getInt("quantity");
			int quantityCollected = BoardManager.instance().numberOfItemsInStorage(Integer.valueOf(itemId));	
			
			// The collected count is capped at the requirement, so holding 5 of 3 shows "3 / 3".
			if (quantityCollected >= requiredQuantity) {
				partViews[i].buyOneButton.setVisibility(View.GONE);
				partViews[i].askFriendsButton.setVisibility(View.GONE);
				partViews[i].completedImageView.setVisibility(View.VISIBLE);
				quantityCollected = requiredQuantity;
			} else {
				needsFinalParts = true;
				// Only the shortfall is priced. For example, required 4, collected 1 and favorCost
				// 2 adds 6 to the buy-all total.
				totalFavorCost += (requiredQuantity - quantityCollected) * part.favorCost;
				partViews[i].askFriendsButton.setVisibility(View.VISIBLE);
				partViews[i].askFriendsButton.setTag(part);
				partViews[i].askFriendsButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						requestPart(v);
						
					}
				});
				
				partViews[i].buyOneButton.setVisibility(View.VISIBLE);
				partViews[i].buyOneButton.setText(String.valueOf(part.favorCost));
				partViews[i].buyOneButton.setTag(part);
				partViews[i].buyOneButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						buyParts(v);
					}
				});
				partViews[i].completedImageView.setVisibility(View.GONE);
			}
			partViews[i].quantityLabel.setText(quantityCollected + " / " + requiredQuantity);			
			partViews[i].setVisibility(View.VISIBLE);
		}
		
		// Any short part disables the build button and fades it to half alpha while showing the
		// buy-all price. Otherwise the button is fully opaque and enabled, and buy-all is hidden.
		if (needsFinalParts) {
			buildButton.getBackground().setAlpha(128);
			buildButton.setEnabled(false);
			
			buyAllButton.setText(String.valueOf(totalFavorCost));
			buyAllButton.setVisibility(View.VISIBLE);
		} else {
			buildButton.getBackground().setAlpha(255);
			buildButton.setEnabled(true);
			
			buyAllButton.setVisibility(View.GONE);
		}
	}
	
    /**
     * With group members present, the part's id and this page's close settings go to
     * PartRequestActivity, so closing there lands where this page would. An id of 0 does nothing.
     * Without members the user is sent to the social page's invite section.
     */
    public void requestPart(View v){
        ArrayList groupMembers = GameContext.instance().groupMembers;
        if(groupMembers != null && !groupMembers.isEmpty()){
            Item part = (Item)v.getTag();
            int itemId = part.id;
            if (itemId != 0) {
                CallCenter.set("PartRequestActivity", "itemId", itemId);
                CallCenter.set("PartRequestActivity","onBackPageName", "ConstructableActivity");  

            	CallCenter.set("PartRequestActivity", "onClosePageName", onClosePageName);
    			CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
    			CallCenter.set("PartRequestActivity", "onCloseExitAnimation", onCloseExitAnimation);
                
                RootAppBase.jumpToPage("PartRequestActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideOutSound );
            }            
        } else {
            CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
            RootAppBase.jumpToPage("SocialActivity",R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound );
        }
    }	
}
