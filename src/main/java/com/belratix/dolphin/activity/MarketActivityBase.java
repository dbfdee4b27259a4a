/*
 * Runs the market screen, which shows the items of one category and subcategory as pages in an
 * S8ScrollView, with subcategory tabs, cash and favor labels, tutorial arrows and overlays, and
 * purchase actions. onCreate binds the optional views and sets viewIsReady, and onPostResume calls
 * refresh. refresh updates the labels and the tutorial state, then calls refreshForCategory, which
 * rebuilds currentItemList, sets up the tabs and passes this activity to the scroll view as its
 * adapter. The scroll view then calls back into getNumberOfItems, getItemViewClass and setupView.
 * The static purchase methods show the processing state and call StormApi, and each response goes
 * to receiveBuyItemResponse, which refreshes the market if it is still the current activity.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CrateItemView;
import com.belratix.dolphin.view.ItemSelectedProtocol;
import com.belratix.dolphin.view.ItemUnlockedProtocol;
import com.belratix.dolphin.view.MarketItemView;
import com.belratix.dolphin.view.MarketItemViewAnimated;
import com.belratix.dolphin.view.MarketLockedItemView;
import com.belratix.dolphin.view.MarketMasteryItemView;
import com.belratix.dolphin.view.MarketOfferItemView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the adapter and page listener of its own scroll view, and as the callback target for
 * item selection and unlocking. currentCategory, currentSubcategory, currentPage and
 * currentItemList are the shared state that the refresh methods rewrite and the adapter callbacks
 * read.
 */
public class MarketActivityBase extends S8Activity  implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener, ItemSelectedProtocol, ItemUnlockedProtocol {
    protected View gemSaleOverlay;
    protected View tutorialTopLevelView;
    protected S8ScrollView scrollView;
    protected S8PageControl pageControl;
    protected TextView pageLabel;
    protected Button cashButton;
    protected Button cashLabel;
    protected TextView limitExceededLabel;
    protected ImageButton backButton;

    protected S8ImageButton subcategoryAllButton, subcategory1Button,subcategory2Button,subcategory3Button,subcategory4Button;
    /**
     * Holds only the four numbered tab buttons, not the All button, and some entries may be null
     * when the layout lacks them; setupCategories fills them in order and resetSubcategoryButtons
     * clears them.
     */
    protected S8ImageButton subcategoryButtons[];
    protected int numberOfSubcategoryButtons;
    protected View limitExceededOverlay;
    protected View tutorialOverlay;
    public ImageView tutorialArrow;

    protected View tutorialView;
    protected TextView tutorialLabel;
    protected ImageView leftScrollArrow;
    protected ImageView rightScrollArrow;
    protected Button favorCashLabel;
    
    protected ImageView tutorialSlot1Unlocked;
    protected ImageView tutorialSlot3Unlocked;
    protected ImageView tutorialSlotContractUnlocked;
    
	protected S8ImageView titleImageView;

	protected BuyGemsView buyGemsView;
    /**
     * Set by goToCashStore and read by the next refreshForCategoryHelper, which moves to the page
     * of the first cash item and then clears the flag.
     */
    public boolean requestScrollToCashItems;

    
    public String currentSection;
    public int currentCategory = 0;
    /**
     * Starts at -1, which refresh raises to 0 (the All tab) before the first item list is built.
     */
    public int currentSubcategory = -1;
    public int currentPage = 0;
    public boolean fromActionMenu = false;
    boolean pageControlUsed;
    /**
     * Page that goToPageForItemId last moved to; onCurrentPageChanged hides the tutorial arrow on
     * a page change away from it only when asked to.
     */
    private int entryPage = -1;
    /**
     * Becomes true at the end of onCreate; until then refresh returns at once, because the views
     * it touches are not yet looked up.
     */
    protected boolean viewIsReady;

    /**
     * Backing list for the scroll view adapter; populateCurrentItemList only appends, so each
     * caller clears it first.
     */
    protected List<Object> currentItemList = new ArrayList<Object>();
    protected ArrayList<Object> currentItemViewList;

    
    /**
     * Target page and animations that goBack uses; the onClose values below play the same role for
     * forceClose, which falls back to GameActivity when the name is empty or the activity can't be
     * found.
     */
    public String onBackPageName = "CategoryActivity";
    public int onBackEnterAnimation = R.anim.flip_show;
    public int onBackExitAnimation = R.anim.flip_hide;
    
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation = R.anim.slide_up;
    public int onCloseExitAnimation = R.anim.slide_down;
    
    
    /**
     * Opens the gem store over the current activity. It returns silently when the user is below
     * level 3, is in the tutorial, in-app purchase is disabled, or neither the point packages nor
     * the market product list has entries.
     */
    public static void goToFPStore(View button)
    {
        GameContextBase game = GameContext.instance();
        if ((game.userInfo.getLevel()) < 3 || TutorialParser.instance().isUserInTutorial())
            return;
        if (!AppConfig.ENABLE_IAP)
            return;
        boolean hasAndroidPointPackages = game.androidPointPackages != null && !game.androidPointPackages.isEmpty();
        boolean hasAndroidMarketProducts = game.androidMarketProductInfos != null && !game.androidMarketProductInfos.isEmpty();
        if (!hasAndroidPointPackages && !hasAndroidMarketProducts) {
            return;
        }
        BuyGemsView gemsView = new BuyGemsView(AppBase.instance().currentActivity());
        gemsView.show();
    }

    /**
     * Has three outcomes. Too little favor shows the insufficient-FP dialog. If the board has
     * something to fertilize, the game activity enters fertilize mode and the market closes if it
     * is in front. Otherwise an info message says nothing can be fertilized.
     */
    public static void fertilizerSelected(int favorCost)
    {
		if(GameContext.instance().userInfo.favorAmount < favorCost)
		{
			DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
		}
		else if(BoardManager.instance().existsSomethingToFertilize())
		{
			CallCenter.getGameActivity().setFertilizeMode();
			
			if (AppBase.instance().currentActivity() instanceof MarketActivityBase) {
				((MarketActivityBase)AppBase.instance().currentActivity()).dismissed(null);
			}
		} else {
			CallCenter.getGameActivity().showInfoMessage(
					"You do not have anything to fertilize.",
					1, 3);
		}
    }
    
    /**
     * Hooks that do nothing here; gatherAllAnimalsTrees below runs its work at once through the
     * timed variant.
     */
    public void gatherAllWateredBuildings() {}
    public void timedGatherAllWateredBuildings() {}
    
    public void gatherAllAnimalsTrees() {
    	timedGatherAllAnimalsTrees();
    }
    
    /**
     * Reads the result code from BoardManager: 1 plays the sound and reports success with the
     * market left open, 2 shows the insufficient-FP dialog over this activity, and 3 closes the
     * market before reporting that there was nothing to gather. Any other code does nothing.
     */
    public void timedGatherAllAnimalsTrees() {
    	int result = BoardManager.instance().gatherAllAnimalsTrees();
    	if (result == 1) {
    		AppBase.instance().playSound("fertilize_all");
    		CallCenter.getGameActivity().showInfoMessage(
    				"All of your animals and trees have been gathered!",
    				1, 3);
		} else if (result == 2) {
			DialogManager.instance().showDialog(this, "dialogInsufficientFP");
		} else if (result == 3) {
			this.dismissed(null);
			CallCenter.getGameActivity().showInfoMessage(
					"You do not have any animals and trees to gather.",
					1, 3);
		}
    }
    
    /**
     * Unlike timedGatherAllAnimalsTrees, this closes the market for every result before reporting
     * it. The game activity is looked up first so the messages for codes 1 and 3 go to it; code 2
     * shows its dialog on whatever activity is current at that point.
     */
    public static void fertilizeAll() {
    	int result = BoardManager.instance().fertilizeAll();
		GameActivity gameActivity = CallCenter.getGameActivity();
		if (AppBase.instance().currentActivity() instanceof MarketActivityBase) {
			((MarketActivityBase)AppBase.instance().currentActivity()).dismissed(null);
		}
		
		if (result == 1) {
			AppBase.instance().playSound("fertilize_all");
			gameActivity.showInfoMessage(gameActivity.getResources().getString(R.string.fertilize_all_message),
					1, 3);
		} else if (result == 2) {
			DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
		} else if (result == 3) {
			gameActivity.showInfoMessage(gameActivity.getResources().getString(R.string.fertilize_nothing_to_revitalize),
					1, 3);
		}
    }
    
    /**
     * Every purchase path sets the processing state before the request, and receiveBuyItemResponse
     * clears it when the response arrives.
     */
    public static void buyCash(int productId) {
		ViewUtil.setProcessing(true);
		StormApi.instance().buyCash(productId, new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap responseDict) {
					MarketActivityBase.receiveBuyItemResponse(responseDict);
				}
		});
    }
    
    public static void buyItem(int itemId) { buyItem(itemId,1); }
    
    public static void buyItem(int itemId, int quantity) {
		ViewUtil.setProcessing(true);
		StormApi.instance().buyItem(itemId, quantity, new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap responseDict) {
					MarketActivityBase.receiveBuyItemResponse(responseDict);
				}
		});
    }
    
    public static void buyCrate(int itemId) {
		ViewUtil.setProcessing(true);
		StormApi.instance().buyCrate(itemId, new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap responseDict) {
					MarketActivityBase.receiveBuyItemResponse(responseDict);
				}
		});
    }

    /**
     * A reward crate (RateUsDialogView's claim) is asked for free; the server gives it without
     * charging when isFree is set.
     */
    public static void buyCrate(boolean isFree, int itemId) {
		ViewUtil.setProcessing(true);
		StormHashMap params = new StormHashMap();
		params.put("itemId", itemId);
		params.put("isFree", isFree);
		StormApi.instance().asyncCallMethod("buyCrate", params, MarketActivityBase::receiveBuyItemResponse);
    }

    /**
     * Clears the processing state and passes the whole response to DialogManager whether the
     * purchase succeeded or not. Only on success does it reset the market to page 0 and refresh it
     * (when the market is the current activity), and then ask achievements to check the server for
     * updates.
     */
    public static void receiveBuyItemResponse(StormHashMap responseDict) {
        ViewUtil.setProcessing(false);
        
        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), responseDict);
        
        if (responseDict.getBoolean("success")) {
        	S8ActivityBase activity = AppBase.instance().currentActivity();
        	if (activity instanceof MarketActivityBase) {
        		MarketActivityBase marketActivity = (MarketActivityBase)activity;
        		marketActivity.currentPage = 0;
        		marketActivity.refresh();
        	}
        	
        	GameContext.instance().userAchievements().checkForServerUpdate(true);
        }
    }
    
    /**
     * The button tag holds the subcategory id as a string, written by setupCategories; a missing
     * or non-numeric tag makes the parse throw. Taps are ignored during the tutorial.
     */
    public void categoryButtonPressed(View button) {
    	if (TutorialParser.instance().isUserInTutorial()) {
    		return;
    	}
    	hideTutorialArrow();

		int tag = Integer.parseInt(button.getTag().toString());
		
    	transitionToCategory(this.currentCategory, tag);
    }
    
    /**
     * The refresh uses currentCategory; only the subcategory argument chooses what changes. The
     * sound plays even when the subcategory is already selected, but the page reset and the
     * rebuild happen only when it differs.
     */
    public void transitionToCategory(int category, int subCategory) {
    	if (TutorialParser.instance().isMarketInSingleItemMode()) return;

		AppBase.instance().playSound("market_category_change");

    	if (subCategory != this.currentSubcategory) {
			Log.d("TIMTAG", "SETTINC CURRENT PAGE in transition TO 0");
			this.currentPage = 0;
			
			this.refreshForCategory(this.currentCategory, subCategory);
    	}
    }
    
    /**
     * Changes the selection fields only; it takes effect on the next refresh or
     * refreshForCategory.
     */
    public void setToCropCategory() {
    	this.currentCategory = 1;
    	this.currentSubcategory = 0;
    }
    
    /**
     * Category slots are stored under string keys "1" to "12", and the scan stops at the smaller
     * of 12 and the map size. For the matching slot, subcategory keys "1" to "10" are read in
     * order, and each visible one takes the next free tab button and gets its id as the tag. For
     * example, subcategory ids 5, 7 and 9 fill the first three buttons with tags "5", "7" and "9"
     * and leave the fourth disabled. A slot with fewer than two subcategories leaves every tab
     * disabled from resetSubcategoryButtons.
     */
    public void setupCategories(int category) {
    	this.resetSubcategoryButtons();

    	int numberOfCategorySlots = 12;
    	int categoryIndex = 1;
    	int buttonIndex = 0;

    	HashMap<String, CategorySlot> categorySlots = GameContext.instance().categorySlots;
    	while (categoryIndex <= numberOfCategorySlots && categoryIndex <= categorySlots.size()) {
    		CategorySlot slot = categorySlots.get(String.valueOf(categoryIndex));
    		if (slot.id == category) {
    			int numberOfSubcategories = slot.subcategories.size();
    			if (numberOfSubcategories < 2) { 
    				break;
    			}
    			
    	    	int subCategoryIndex = 1;
    	    	
    	    	// Add each subcategory button
    	    	while (buttonIndex < this.numberOfSubcategoryButtons && subCategoryIndex <= 10) {
					StormHashMap subcategoryObj = (StormHashMap) slot.subcategories.get(String.valueOf(subCategoryIndex));
					if (subcategoryObj != null) {
        				int subcategoryId = subcategoryObj.getInt("id");
        				
        				// Validate the subcategory to see if we have anything to show in it
        				if (this.isSubcategoryVisible(category, subcategoryId)) {
            				S8ImageButton button = subcategoryButtons[buttonIndex];
            				buttonIndex++;
            				if (button != null) {
            					button.setTag(String.valueOf(subcategoryId));
            					button.setEnabled(true);
            					
            					// The selected image is used only in RPG-story mode or with
            					// MARKET_TAB_SWITCH, and only for the current subcategory when the
            					// slot supplies imagePathSelected.
            					if (RootAppBase.RPG_STORY() || ConfigManager.instance().boolValue("MARKET_TAB_SWITCH")) {
	            					if (subcategoryId == this.currentSubcategory && subcategoryObj.get("imagePathSelected") != null) {
	            						button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryObj.getString("imagePathSelected")));
	            					}
	            					else {
	            	            		button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryObj.getString("imagePath")));
	            					}
            					}
            					else {
            	            		button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryObj.getString("imagePath")));
            					}
            				}
        				}
					}
					subCategoryIndex++;
    	    	}
    	    	break;
    		}    		
    		categoryIndex++;
    	}

    	/* Controls highlighting of the ALL tab button using images instead of scrolling */
    	if (ConfigManager.instance().boolValue("MARKET_TAB_SWITCH")) {
        	String allTabImagePath = "category_all_button.png";
        	if (this.currentSubcategory == 0) {
        		allTabImagePath = "category_all_button_selected.png";
        	}
        	if (this.subcategoryAllButton != null)
        		this.subcategoryAllButton.setImageUrl(allTabImagePath);
		}
    }
    
    /**
     * The view's tag must be an Integer item id, because it is cast directly.
     */
    public void itemSelected(View view) {
    	itemSelected((Integer)view.getTag());
    }
    
    public void itemSelected(int itemId) {
    	itemSelected(itemId, false);
    }
    public void updateViewsForSelectedItemId(int inventoryId) { }
    
    /**
     * Items with a nonzero color, unless noCustomize is set, open CustomizeDialogView, which is
     * found by reflection through a (Context, Item) constructor, shown as an overlay and then
     * refreshed. Any reflection failure is only logged, and in both cases the method returns
     * without selecting. Other items go through the affordability check, which may show a dialog.
     * They then notify the tutorial and the game activity and close the market. forceClose also
     * tells the tutorial the market closed with no selection, so in the tutorial that call follows
     * marketSelectedItem.
     */
    public void itemSelected(int itemId, boolean noCustomize) {		
		Item itemToBeBought = ItemBase.loadById(itemId);
		
		// Items with colors open the customize dialog
		if (itemToBeBought.color != 0 && !noCustomize) {
			
			// The customize view is looked up by name since it is not part of this module
			 
			View customizeView;
			try {
				Class<?> customizeViewClass = Class.forName("com.belratix.dolphin.view.CustomizeDialogView");
				Constructor<?> constructor = customizeViewClass.getConstructor(new Class<?>[] { Context.class, Item.class } );
				
				customizeView = (View)constructor.newInstance(this, itemToBeBought);

				ViewUtil.showOverlay(customizeView);
				Method refresh = customizeViewClass.getMethod("refresh");
				refresh.invoke(customizeView);
				
			} catch (Exception e) {
				Log.e("Storm8", "MarketActivityBase: Override itemSelected in subclass of MarketActivityBase or add CustomizeDialogView in build path.", e);
			}

			return;
		}
		
		checkIfUserCanBuyItem(itemToBeBought, 1, true);
		updateViewsForSelectedItemId(itemId);
		
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().marketSelectedItem(itemId);
		}
		
		CallCenter.getGameActivity().marketViewDidClose();

		this.forceClose();
		this.fromActionMenu = true;
    }
    
    /**
     * Does nothing unless the user can afford one unit; the check shows the shortfall dialog
     * otherwise. Fertilizer, fertilize-all and crate items go to their own handlers, and crates
     * are bought through the server. Items with width 0 are settled on the client. Every other
     * item goes through itemSelected so it can be placed on the board.
     */
    public void buyItemDirect(int itemId) {
    	Item item = ItemBase.loadById(itemId);
    	
        if (this.checkIfUserCanBuyItem(item, 1, true)) {
        	// Alternative selection actions based on item type
	    	if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_FERTILIZER)
	    	{
	    		this.fertilizerSelected(item.favorCost);
	    	} else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_FERTILIZE_ALL) {
				MarketActivityBase.fertilizeAll();
			} else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_CRATE) {
				MarketActivityBase.buyCrate(item.id);
			} else if (item.width == 0)
	    	{
	        	// Items without a width are bought and stored directly
	    		GameContextBase game = GameContext.instance();
	    		
	        	int now = game.now();
	    		
	        	if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_SPEND_CASH) {
	    			// If this was a cash item, add the cash from the redemption rate
	    			UserInfo userInfo = game.userInfo;
	    			// The cash credited is the level's redemption basis times favorCost; for
	    			// example, a basis of 100 and a favorCost of 3 credit 300 cash. The item's own
	    			// cost is still debited further down.
	    			int cashValueFromRedemption = userInfo.cashRedemptionBasisAtCurrentLevel() * (item.favorCost);
	    			userInfo.cash += cashValueFromRedemption;
	    			Resources res = AppBase.instance().getResources();
	    			MessageDialogView messageView = MessageDialogView.getViewWithSuccessMessage(
	    					AppBase.instance().currentActivity(),
	    					res.getString(
			    				ResourceHelper.getString("bought_item_success"), 
	    				 cashValueFromRedemption + " " + res.getString(R.string.s_cash).toLowerCase()
	    					)
	    			);
	    			
	    			ViewUtil.showOverlay(messageView);
	    		}
	    		
	        	//Add to the log so we can check later
	        	ChangeEvent.BuyItem event = new ChangeEvent.BuyItem();
	        	event.time = now;
	            event.itemId = item.id;
	            event.quantity = 1;
	        	
	        	game.addChangeEvent(event);
	        	
	        	//Update the user info for values on the client
	        	UserInfo userInfo = game.userInfo;
	            userInfo.favorAmount -= item.favorCost;
	            userInfo.totalSpentFavorPoints += item.favorCost;
	            userInfo.cash -= item.cost;
	            userInfo.totalSpentCash += item.cost;
	            
	            //Store the item
		    	BoardManager.instance().storeItem(item.id);
	
		    	//quests
	        	QuestManager.instance().gainItem(item, 1);
	        	QuestManager.instance().spendCash((int)item.cost, item);
	    	} else {
	    		// For all other selectable items besides crates, go through the normal price dialog path
	    		this.itemSelected(item.id);
	    	}
        }
    }
    
    /**
     * Redraws the item views so the unlocked item leaves its locked view, and refreshes the favor
     * label.
     */
    public void itemWasUnlocked(Item item) {
    	this.scrollView.updateViews(true);
    	
    	this.favorCashLabel.setText(StringUtil.stringWithAmount(GameContext.instance().userInfo.favorAmount));
    }
        
    /**
     * In a tutorial step that allows the market, closing is blocked, although the tap sound still
     * plays.
     */
    public void dismissed(View button) {
    	this.playTapSound();
		if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().marketAllowed()) {
			return;
		}

		this.forceClose();
    }
    
    /**
     * Guarded like dismissed; otherwise it moves to onBackPageName with the back animations and
     * the flip sound.
     */
    public void goBack(View button) {
		this.playTapSound();
		if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().marketAllowed()) {
			return;
		}
		
		this.transitToActivity(CallCenter.getActivityIntent(this, this.onBackPageName), this.onBackEnterAnimation, this.onBackExitAnimation, AppBase.menuFlipOverSound);
    }

    /**
     * Needs level 3 or higher and no tutorial. A cashStoreCategory of 0 means no cash store is set
     * up, and the method then does nothing. Otherwise the flag makes refreshForCategoryHelper open
     * the page that holds the first cash item.
     */
    public void goToCashStore(View button) {
    	if (GameContext.instance().userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial()) {
    		AppGameConstants appConstants = GameContext.instance().appConstants;
    		if (appConstants.cashStoreCategory != 0) {
    			this.requestScrollToCashItems = true;
    			this.refreshForCategory(appConstants.cashStoreCategory, appConstants.cashStoreSubcategory);
    		}
    	}
    }
    

	/**
	 * Layout metrics the scroll view adapter reports; the base layout uses 150 by 170 cells with a
	 * 20 right padding, and subclasses can override them.
	 */
	public float getItemWidth() {
		return 150f;
	}
	
	public float getItemHeight() {
		return 170f;
	}
	
	public float getHorizontalSpacing() {
		return 0f;
	}
	
	public float getVerticalSpacing() {
		return 0f;
	}
	
	public float getContentPaddingTop() {
		return 0f;
	}
	
	public float getContentPaddingRight() {
		return 20;
	}
	
	public float getContentPaddingBottom() {
		return 0f;
	}
	
	public float getContentPaddingLeft() {
		return 0f;
	}
	
    public int itemsPerRow() {
    	return 3;
    }
    
    public int rowsPerPage() {
    	return 1;
    }
    
    /**
     * With the base values this is 1 × 3 = 3. goToPageForItemId uses it to turn an item's position
     * into a page number.
     */
    public int itemsPerPage() {
    	return rowsPerPage() * itemsPerRow();
    }
    
    public int getNumberOfItems() {
    	return this.currentItemList.size(); 
    }
    
    public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
    	return S8ScrollView.FillingOrder.ColumnFirst;
    }
    
    /**
     * The page count lives in the page control, which the scroll view updates through
     * onNumberOfPageChanged.
     */
    public int getNumberOfPages() {
        return this.pageControl.getNumberOfPages();        
    }
    
    public void onNumberOfPageChanged(int numberOfPages) {
        this.pageControl.setNumberOfPages(numberOfPages);
    }

    public void onCurrentPageChanged(int newPage) {
    	onCurrentPageChanged(newPage, false);
    }
    
    /**
     * The label is 1-based; page index 1 of 4 pages reads "Page 2 / 4". The left arrow is hidden
     * on the first page and the right arrow on the last, so a single page hides both. The tutorial
     * arrow is hidden only when showTutorialArrow is true and the page differs from entryPage.
     */
    public void onCurrentPageChanged(int newPage, boolean showTutorialArrow) {
    	this.currentPage = newPage;
        this.pageControl.setCurrentPage(newPage);

        if (this.pageLabel != null) {
			this.pageLabel.setText("Page " + (this.currentPage + 1) + " / "+ this.pageControl.getNumberOfPages());
        }

        if (this.leftScrollArrow != null) {
	        if (this.pageControl.getCurrentPage() == 0) {
	        	this.leftScrollArrow.setVisibility(View.INVISIBLE);
	        } else {
	            this.leftScrollArrow.setVisibility(View.VISIBLE);
	        }
        }
        
        if (this.rightScrollArrow != null) {
        	if ( this.pageControl.getCurrentPage() == this.pageControl.getNumberOfPages() - 1) {
        		this.rightScrollArrow.setVisibility(View.INVISIBLE);
        	} else {
        		this.rightScrollArrow.setVisibility(View.VISIBLE);
        	}
	    }

		if (newPage != entryPage && showTutorialArrow) {
			this.hideTutorialArrow();
		}
    }
    
    /**
     * Hooks that do nothing here.
     */
    void fadeOutArrow() {
	}
    void fadeInArrow() {
	}
    
    /**
     * An arrow whose tag is 1 scrolls back and any other tag scrolls forward. A view that is not
     * an ImageView, or has a null tag, does not scroll, but it still hides the tutorial arrow and
     * sets pageControlUsed.
     */
    public void changePage(View view) {
		this.hideTutorialArrow();

    	if (view instanceof ImageView) {
			Object tagValue = view.getTag();
			if (tagValue != null) {
				if(Integer.valueOf(tagValue.toString()) == 1)
				{
					scrollView.scrollToPrevPage(true);
				}
				else
				{
					scrollView.scrollToNextPage(true);
				}
    		}
    	}

    	pageControlUsed=true;
    }

	/**
	 * Adapter callback; picks the view class from the item at that position in currentItemList.
	 */
	public Class<? extends View> getItemViewClass(int index) {
		Object item = currentItemList.get(index);	
		return getItemViewClass(item);
	}

	/**
	 * Only views that implement Setupable receive their item; any other view is left as it is.
	 */
	public void setupView(int index, View view) {
		if(view instanceof Setupable) {
			Object item = currentItemList.get(index);
			((Setupable)view).setup(item);
		}
	}    

	// Subclasses should override this
	protected Class<? extends View> getDefaultItemViewClass() {
		return MarketItemView.class;
	}

	/**
	 * Hides every tutorial slot image and the top-level tutorial view first, so only the active
	 * tutorial branch turns them back on. In single-item market mode it shows the arrow, overlay
	 * and label and locks scrolling. Outside the tutorial it hides the tutorial views and unlocks
	 * scrolling. For other tutorial states neither branch runs, so the overlay and scrolling keep
	 * their earlier state. The item list and the gem-sale overlay are rebuilt after that.
	 */
	public void refresh() {
		if (!viewIsReady) return;
			
		if (this.tutorialSlot1Unlocked != null) {
			this.tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
		}
		if (this.tutorialSlot3Unlocked != null) {
			this.tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
		}
		if (this.tutorialSlotContractUnlocked != null) {
			this.tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);
		}

		if (this.tutorialTopLevelView != null) {
			this.tutorialTopLevelView.setVisibility(View.INVISIBLE);
		}

		this.refreshCashAndFpLabel(null);

		TutorialParserBase tutorial = TutorialParser.instance();
		
		if (tutorial.isMarketInSingleItemMode() && !tutorial.onlyCategory()) {
			if (this.tutorialArrow != null) {
				this.tutorialArrow.setVisibility(View.VISIBLE);
				TutorialParserBase.flashArrow(tutorialArrow, 11F);
			}
			if (this.tutorialOverlay != null) {
				this.tutorialOverlay.setVisibility(View.VISIBLE);
			}
			if (this.scrollView != null) {
				this.scrollView.scrollingEnabled = false;
			}
			
			if (this.tutorialSlot1Unlocked != null) {
				this.tutorialSlot1Unlocked.setVisibility(View.VISIBLE);
			}

			if (this.tutorialTopLevelView != null) {
				this.tutorialTopLevelView.setVisibility(View.VISIBLE);
			}
			
			this.showTutorialArrow(false, 0);

			if (this.tutorialLabel != null) {
				this.tutorialLabel.setText(tutorial.currentMarketLabel());
			}
			
		} else if (!tutorial.isUserInTutorial()) {
			this.hideTutorialArrow();
	        
			if (this.tutorialView != null) {
	        	this.tutorialView.setVisibility(View.INVISIBLE);			
	        }
			if (this.tutorialOverlay != null) {
				this.tutorialOverlay.setVisibility(View.INVISIBLE);
			}

			if (this.scrollView != null) {
				this.scrollView.scrollingEnabled = true;
			}
			if (this.tutorialTopLevelView != null) {
				this.tutorialTopLevelView.setVisibility(View.INVISIBLE);
			}
		}
		
		if (this.currentSubcategory < 0) {
			this.currentSubcategory = 0;
		}
    	refreshForCategory(this.currentCategory, this.currentSubcategory);
    	
		if (gemSaleOverlay != null) {
			if(StoreManager.instance().hasProductsOnSale()) {
				gemSaleOverlay.setVisibility(View.VISIBLE);
			} else {
				gemSaleOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	
	// Returns the item view class for the given item
	public Class<? extends View> getItemViewClass(Object item){
		// The first match wins, in this order: category 98 offer, locked by level, crate, mastery
		// (user level at least the mastery minimum), animated (non-empty animation timings), and
		// then the default class. For example, a crate the user's level hasn't reached shows the
		// locked view, not the crate view.
		Item itemToBeCreated = (Item)item;
		
		if(itemToBeCreated.category == 98) {
			return MarketOfferItemView.class;
		}
		
		UserInfo userInfo = GameContext.instance().userInfo;
		
		if(itemToBeCreated.minLevel > userInfo.getLevel() && !itemToBeCreated.isUnlocked()) {
			return MarketLockedItemView.class;
		}
	
		if (itemToBeCreated.rewardType == ItemBase.ITEM_REWARD_TYPE_CRATE) {
			return CrateItemView.class;
		}
		
		if (userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery && itemToBeCreated.hasItemMastery()) {
			return MarketMasteryItemView.class;
		}

		if (null != itemToBeCreated.animationTimings && ((ArrayList<?>) itemToBeCreated.animationTimings).size() > 0) {
			return MarketItemViewAnimated.class;
		}

		return getDefaultItemViewClass();		
	}    

	// Default implementation, should be overriden by child activities
	public void goToPageForItemRewardType(int rewardType) {}

	public void refreshItemView(View itemView) {}
	
	public boolean isItemVisible(Item item) { return staticIsItemVisible(item); }
	
	/**
	 * Loot items are never listed. Board expansions are shown only if they enlarge the board: on a
	 * 10×10 board, 12×10 and 10×12 show, but 10×10 and 9×20 don't. Cash items depend only on
	 * level. For grouped items, only the one whose id equals the group is listed. Everything else
	 * is hidden once the user holds the maximum count.
	 */
	public static boolean staticIsItemVisible(Item item) {
		if ((item.flags & ItemBase.ITEM_FLAG_LOOT) != 0) {
			return false;
		}
		
		UserInfo userInfo = GameContext.instance().userInfo;

		// Check for unlock requirements.
		if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
			BoardBase board = Board.currentBoard();
			int width = (int)item.rewardValue;
			int height =(int) item.rewardValue2;
			boolean isVisible = width > board.width;
			isVisible = isVisible || (width == board.width && height > board.height);
			return isVisible;
		}
		else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_SPEND_CASH) {
			return userInfo.getLevel() >= item.minLevel;
		}
		
		int unlockItemId = item.group;
		if (unlockItemId != 0 && item.id != unlockItemId) {
			return false;
		}

		return !BoardManager.instance().hasMaxItems(item);
	}

	public boolean checkIfUserCanBuyItem(Object object, int quantity, boolean showMessage) {
		return checkIfUserCanBuyItem(object, quantity, showMessage, this.getContext());
	}
	
	/**
	 * The checks run in this order: neighbours, cash, then favor. Only the first failing check
	 * shows its dialog, and only when showMessage is set. For example, cost 200 × quantity 3 = 600
	 * against 500 cash fails with the cash dialog for that item, even if favor is also short.
	 */
	public static boolean checkIfUserCanBuyItem(Object object, int quantity, boolean showMessage, Context context) {
		Item item = (Item)object;
		UserInfo userInfo = GameContext.instance().userInfo;  
	    if (item.minGroupSize > userInfo.groupSize) {
	    	if (showMessage) {
	            DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
	    	}
	    	return false;
	    } else if (item.cost*quantity > userInfo.cash) {
	    	if (showMessage) {
	            DialogManager.instance().showInsufficientCashDialog(context, item.id);
	    	}
	    	return false;
	    } else if (item.favorCost*quantity > userInfo.favorAmount) {
	    	if (showMessage) {
	            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
	    	}
	    	return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Prefers the slot's header path. Without a slot, a nonzero category gives
	 * "header<category>.png", for example "header4.png"; with neither, null is passed to the URL
	 * helper.
	 */
	public void setTitleImage(S8ImageView imageView, CategorySlot slot) {
		if (imageView == null) {
			return;
		}
		 
		String headerImagePath = null;
		if (slot != null) {
			headerImagePath = slot.headerImagePath;
		} else if (this.currentCategory != 0) {
			headerImagePath = "header" +  this.currentCategory + ".png";
		}
		
		imageView.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(headerImagePath));
	}

	/**
	 * Keeps the category but resets the tab and page, so the next resume shows the All tab from
	 * page 0.
	 */
	protected void resetPageAndSubCategory() {
    	this.currentSubcategory = 0;
    	this.currentPage = 0;
	}
	
	@Override
	protected void onPause() {
		hideTutorialArrow();
		resetPageAndSubCategory();
		
		super.onPause();
	}

	/**
	 * The refresh runs after every resume, and onCreate has already set viewIsReady by then.
	 */
	@Override
    protected void onPostResume() {
        super.onPostResume();
        this.refresh();
   } 

	/**
	 * Detaches this activity as the adapter so the scroll view no longer calls back into a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (this.scrollView != null) {
			this.scrollView.setAdapter(null, 0, 0);
			this.scrollView = null;
		}
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        
        this.goBack(null);
        
    }
    
	public int getLayout() {
		return R.layout.market_activity;
	}
	
	/**
	 * Layout comes from getLayout so subclasses can swap it. Every view lookup may return null for
	 * layouts that lack the view, which is why the rest of the class checks for null. viewIsReady
	 * is set only after all lookups.
	 */
	@Override
    public void onCreate() {
        super.onCreate();

        setContentView(this.getLayout());

        titleImageView = (S8ImageView) findViewById(R.id.title_image_view);
        scrollView = (S8ScrollView)findViewById(R.id.items_scrollview);
        if (scrollView != null) {
        	scrollView.setHorizontalScrollBarEnabled(false);
        	scrollView.setPageChangeListener(this);
        }

        leftScrollArrow = (ImageView)findViewById(R.id.left_scroll_button);
        if (leftScrollArrow != null) {
        	leftScrollArrow.setVisibility(View.INVISIBLE);
        }
        rightScrollArrow = (ImageView)findViewById(R.id.right_scroll_button);
        if (rightScrollArrow != null) {
        	rightScrollArrow.setVisibility(View.INVISIBLE);
        }
        
        pageControl = (S8PageControl)findViewById(R.id.items_pagecontrol);
        pageLabel = (TextView)findViewById(ResourceHelper.getId("page_label"));

        cashLabel = (Button)findViewById(R.id.cash_button);

        favorCashLabel = (Button)findViewById(R.id.favor_cash_button);
        if (favorCashLabel != null) {
	        favorCashLabel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					goToFPStore(v);
				}
	        });
        }
        gemSaleOverlay = findViewById(R.id.gem_sale_overlay);
		if (gemSaleOverlay != null) {
			if(StoreManager.instance().hasProductsOnSale()) {
				gemSaleOverlay.setVisibility(View.VISIBLE);
			} else {
				gemSaleOverlay.setVisibility(View.INVISIBLE);
			}
		}
        
        subcategoryAllButton 	= (S8ImageButton)findViewById(R.id.subcategory_all_button);
        subcategory1Button 	= (S8ImageButton)findViewById(R.id.subcategory_1_button);
        subcategory2Button	= (S8ImageButton)findViewById(R.id.subcategory_2_button);
        subcategory3Button	= (S8ImageButton)findViewById(R.id.subcategory_3_button);
        subcategory4Button 	= (S8ImageButton)findViewById(R.id.subcategory_4_button);

        this.subcategoryButtons = new S8ImageButton[] {subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};
        this.numberOfSubcategoryButtons = this.subcategoryButtons.length;

        limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
        limitExceededLabel = (TextView)findViewById(R.id.limit_exceeded_label);
        
        tutorialOverlay		= findViewById(R.id.tutorial_overlay);
        tutorialView 		= findViewById(R.id.tutorial_view);
        tutorialLabel		= (TextView)findViewById(R.id.tutorial_overlay_label);
        tutorialArrow		= (ImageView)findViewById(R.id.tutorial_market_arrow);
        this.hideTutorialArrow();

        backButton			= (ImageButton)findViewById(R.id.back_button);

        this.viewIsReady = true;
	}
    
    /**
     * Acts on key release only. D-pad left pages back through the left arrow. If the scroll view
     * or left arrow is missing, the left case falls through to the right-arrow handling, and
     * pressing left then pages forward when a right arrow exists. Unhandled keys reach the
     * superclass.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            int keyCode = event.getKeyCode();
            
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                	if (this.scrollView != null && this.leftScrollArrow != null) {
                		this.changePage(this.leftScrollArrow);
                		return true;
                	}
                	// falls through
                    
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                	if (this.scrollView != null && this.rightScrollArrow != null) {
                		this.changePage(this.rightScrollArrow);
                		return true;
                	}
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER :
                    break;

                default:
                	// Shoulder buttons switch between the subcategory tabs
                	try {
						// Shoulder-button key codes are read by reflection. The code finds the tab
						// in the order All, 1 to 4 whose tag equals currentSubcategory, then
						// presses the nearest non-null tab before it (L1) or after it (R1). Any
						// exception, such as a tab without a tag, is swallowed and the event
						// passes to the superclass.
						Field L1Field = KeyEvent.class.getField("KEYCODE_BUTTON_L1");
						Field R1Field = KeyEvent.class.getField("KEYCODE_BUTTON_R1");
						if(L1Field != null && L1Field.getInt(null) == keyCode) {
		                	S8ImageButton buttons[] = { this.subcategoryAllButton, this.subcategory1Button, this.subcategory2Button, this.subcategory3Button, this.subcategory4Button };
		                	int index = 0;
		                	for( ; index < 5; ++index ) {
		                		S8ImageButton btn = buttons[index];
		                		if (btn != null && Integer.parseInt(btn.getTag().toString()) == this.currentSubcategory) {
		                			break;
		                		}
		                	}
		                	
		                	if (index < 5) {
			                	for( --index; index >= 0; --index) {
			                		S8ImageButton btn = buttons[index];
			                		if (btn != null) {
			                			this.categoryButtonPressed(btn);
			                			return true;
			                		}
			                	}
		                	}
						}
						else if(R1Field != null && R1Field.getInt(null) == keyCode) {
		                	S8ImageButton buttons[] = { this.subcategoryAllButton, this.subcategory1Button, this.subcategory2Button, this.subcategory3Button, this.subcategory4Button };
		                	int index = 0;
		                	for( ; index < 5; ++index ) {
		                		S8ImageButton btn = buttons[index];
		                		if (btn != null && Integer.parseInt(btn.getTag().toString()) == this.currentSubcategory) {
		                			break;
		                		}
		                	}
		                	
		                	if (index < 5) {
			                	for( ++index; index < 5; ++index) {
			                		S8ImageButton btn = buttons[index];
			                		if (btn != null) {
			                			this.categoryButtonPressed(btn);
			                			return true;
			                		}
			                	}
		                	}
						}
					} catch (Exception e) {}
            }
            
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Does nothing while the user info is not loaded; each label is optional.
     */
    public void refreshCashAndFpLabel(View callingView) {
    	UserInfo ui = GameContext.instance().userInfo;
    	if (ui == null) {
    		return;
    	}

		if (this.cashLabel != null) {
	        this.cashLabel.setText(StringUtil.stringWithAmount(ui.cash));
		}
		if (this.favorCashLabel != null) {
			this.favorCashLabel.setText(StringUtil.stringWithAmount(ui.favorAmount));
		}
    }
    
    public void showBackButton() {
    	if (this.backButton != null) {
    		this.backButton.setVisibility(View.VISIBLE);
    	}
    }
    
    public void hideBackButton() {
    	if (this.backButton != null) {
    		this.backButton.setVisibility(View.INVISIBLE);
    	}
    }

    public void hideTutorialArrow() {
    	if (this.tutorialArrow != null) {
			this.tutorialArrow.clearAnimation();
    		this.tutorialArrow.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Repositioning sets the left margin to slotIndex × 137 dp, converted to pixels, and keeps the
     * top margin. For example, slot 2 at density 2.0 gives 548 px. Without repositioning, the
     * arrow flashes where it already is. The layout params must be RelativeLayout params for the
     * cast to succeed.
     */
    public void showTutorialArrow(boolean positioningNeededForCashFlexSlot, int slotIndex) {
    	if (this.tutorialArrow != null) {
    		RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)this.tutorialArrow.getLayoutParams();
    		if (positioningNeededForCashFlexSlot) {
    			arrowParams.setMargins((int)((0 + slotIndex*137) * getResources().getDisplayMetrics().density), arrowParams.topMargin, 0, 0);
    		}
    		
    		this.tutorialArrow.setVisibility(View.VISIBLE);
    		this.tutorialArrow.clearAnimation();
    		
    		if (positioningNeededForCashFlexSlot) {
    			this.tutorialArrow.setLayoutParams(arrowParams);
    		}
    		TutorialParserBase.flashArrow(this.tutorialArrow, 11F);
    	}
    }
    
    void playTapSound() {
    	AppBase.instance().playTapSound();
	}

	/**
	 * Clears the tutorial visuals and tells the tutorial the market closed without a selection. It
	 * then jumps to onClosePageName, or to GameActivity when the name is empty or the activity
	 * can't be found. When the destination is the game, the current board is home, and the game
	 * activity's current item id is below 1000, the game is reset to no mode and the home display.
	 */
	public void forceClose() {
		this.hideTutorialArrow();
		
		if (this.tutorialOverlay != null) {
			this.tutorialOverlay.setVisibility(View.INVISIBLE);
		}
		if (this.tutorialTopLevelView != null) {
			this.tutorialTopLevelView.setVisibility(View.INVISIBLE);
		}
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().marketClosedNoSelection();
		}
		
		if (this.onClosePageName != null && this.onClosePageName.length() != 0) {
		 	try {
        		RootAppBase.jumpToPage(this.onClosePageName, this.onCloseEnterAnimation, this.onCloseExitAnimation, AppBase.menuSlideInSound);
            } catch (ActivityNotFoundException e) {
            	RootAppBase.jumpToPage("GameActivity", 0, this.onCloseExitAnimation, AppBase.menuSlideInSound);
            }
		} else {
			RootAppBase.jumpToPage("GameActivity", 0, this.onCloseExitAnimation, AppBase.menuSlideInSound);
		}
		
		if ((this.onClosePageName == null || this.onClosePageName.length() == 0 || this.onClosePageName.equals("GameActivity")) && GameContext.instance().isCurrentBoardHome() && CallCenter.getGameActivity().getCurrentItemId() < 1000) {
			GameActivityBase gameActivity = CallCenter.getGameActivity();
			gameActivity.setMode(GameMode.GameModeNone);
			gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
		}
	}

	/**
	 * Only the four numbered tabs are disabled and cleared; the All button is never touched here.
	 */
	protected void resetSubcategoryButtons() {
		for (S8ImageButton button : this.subcategoryButtons) {
			if (null != button) {
				button.setEnabled(false);
				button.setImageDrawable(null);
			}
		}
	}
    
	/**
	 * Appends only, and callers clear the list first. Category 97 collects featured items whose
	 * own category equals the subcategory, or any featured item when the subcategory is 0.
	 * Otherwise an item needs a matching category and a matching subcategory, where subcategory 0
	 * matches all. Items that fail isItemVisible are skipped in both cases, and the result is
	 * sorted by display order.
	 */
	public void populateCurrentItemList(int category, int subcategory) {
    	
    	for (Item item : GameContext.instance().items.values()) {
    		if ((category == 97) && item.featured && (item.category == subcategory || subcategory == 0) && isItemVisible(item)) {
    			// Add featured items for the selected category and subcategory to the list
    			this.currentItemList.add(item);
    		} else {
	    		// Skip this item if the category/subcategory don't match what is selected
				if ((item.category != category || (item.subcategory != subcategory && subcategory != 0)) || !isItemVisible(item)) continue;
	
				this.currentItemList.add(item);
	    	}
		}

    	ItemBase.sortByDisplayOrder(this.currentItemList);
    }
    
    /**
     * Hook that lets subclasses hide empty tabs; here every subcategory gets a button.
     */
    protected boolean isSubcategoryVisible(int category, int subcategoryId) {
    	return true;
    }

    /**
     * Rebuilds the list and counts positions from 1. For example, the 5th item with 3 items per
     * page gives page (5−1)/3 = 1 and slot 5 − 3 = 2 for the arrow. Without a page control the
     * page is stored through CallCenter instead. An item not found leaves the page and arrow
     * unchanged.
     */
    public void goToPageForItemId(int itemId) {
    	this.currentItemList.clear();
    	this.populateCurrentItemList(this.currentCategory, this.currentSubcategory);
    	
        int index = 0;
        boolean found = false;
        
        Iterator<Object> iter = this.currentItemList.iterator();
        
        while(iter.hasNext()) {
        	Object item = iter.next();
            index++;
            if(((Item)item).id == itemId) {
                found = true;
                break;
            }
        }
        if(found)
        {
        	int newPage = (index - 1) / itemsPerPage();
        	
    		this.entryPage = newPage;
    		
    		if (this.pageControl == null) {
    			CallCenter.set("MarketActivity", "currentPage", newPage);
    		} else {
            	this.onCurrentPageChanged(newPage, false);
    		}
    		
			int index2 = index - newPage * itemsPerPage();
    		this.showTutorialArrow(true, index2);
    		Log.d("TIMTAG", "FlashArrow");
        }
    }
    

    /**
     * Overridable entry point used by every refresh path; the base version delegates unchanged.
     */
    public void refreshForCategory(int category, int subcategory) {
		this.refreshForCategoryHelper(category, subcategory);
    }
    
    /**
     * The animation compares the new subcategory with the old one before the field is overwritten:
     * a higher id slides up, a lower id slides down, and an equal id uses 0 (no animation).
     * setupCategories runs after the fields change so the tab highlight reads the new subcategory.
     */
    public void refreshForCategoryHelper(int category, int subcategory) {
		int animType = 0;
		
		// Slide direction depends on whether the new subcategory is after or before the current one
		if (subcategory > this.currentSubcategory) {
			animType = R.anim.slide_up;
		} else if (subcategory < this.currentSubcategory) {
			animType = R.anim.slide_down_in;
		}
		
    	// Set the category and subcategory
    	this.currentCategory = category;
    	this.currentSubcategory = subcategory;

    	// Set the page header
    	CategorySlot slot = CategorySlot.loadById( category);
    	this.setTitleImage( this.titleImageView, slot );
    	
    	this.currentItemList.clear();
    	
		// Use the specified category and subcategory to populate the item list
    	this.populateCurrentItemList(category, subcategory);
    	if(this.requestScrollToCashItems == true){
    		int page = 0;
    		for(int i=0; i<this.currentItemList.size(); ++i ) {
    			Item item = (Item)this.currentItemList.get(i);
    			if(item.rewardType == ItemBase.ITEM_REWARD_TYPE_SPEND_CASH){
            		// Divides the list position by itemsPerRow, which gives the page because
            		// rowsPerPage is 1 here; the 7th list position (i = 6) lands on page 2. With
            		// no cash item the page is 0.
            		page = i/itemsPerRow();
            		break;
            	}
    		}
    		this.currentPage = page;
    		this.requestScrollToCashItems = false;
    	}
    	
    	this.setupCategories(category);

		if (this.scrollView != null) {
	        this.scrollView.setAdapter(MarketActivityBase.this, this.currentPage, animType);
	    }
    }
}
