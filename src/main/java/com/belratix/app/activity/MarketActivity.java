/*
 * Adapts the shared market screen: it sets paddings, checks and buys a selected item, refreshes
 * the currency labels and tutorial views, and rebuilds the item grid for a category. itemSelected
 * checks group size, cash and favor points in that order, then switches the game activity into
 * placement or plant mode and closes the market. refresh updates labels and tutorial visibility,
 * then re-renders currentCategory and currentSubcategory. refreshForCategoryHelper picks a slide
 * animation, stores the new category, refills currentItemList, sets up the category buttons and,
 * for the stove category, lets the factory limit block the grid.
 */
package com.belratix.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Locale;

public class MarketActivity extends MarketActivityBase {
	
	public float getContentPaddingTop() {
		return 1;
	}
	
    public float getContentPaddingLeft() {
        return 2;
    }
    
    /**
     * Only sets state, redrawing nothing; callers must refresh afterwards to show category 3 with
     * all subcategories.
     */
    public void setToCropCategory() {
        currentCategory = 3;
        currentSubcategory = 0;
    }
    
    /**
     * Returns true when the board already holds its maximum number of factories. When false it
     * hides the overlay. When true and the overlay exists, it fills the label with the level at
     * which another slot unlocks.
     */
    protected boolean factoryLimitExceeded()
    {
    	if(!BoardManager.instance().hasMaxFactories())
    	{
    		if(limitExceededOverlay != null)
    		{
    			limitExceededOverlay.setVisibility(View.INVISIBLE);
    		}
    		return false;
    	}
    	
    	if(limitExceededOverlay != null)
    	{
    		UserInfo userInfo = GameContext.instance().userInfo;
    		int minLevel = userInfo.nextFactoryIncreaseLevel();
    		
    		String format;
    		// A minLevel of exactly 999999 selects the no-more-slots text; any other value uses
    		// the unlock-at-level text.
    		if(minLevel == 999999)
    			format = getResources().getString(R.string.factory_limit_no_more_slots);
    		else
    			format = getResources().getString(R.string.factory_limit_unlocks_at_level);
    		
    		// Both format strings receive minLevel as their single argument.
    		String text = String.format(Locale.ENGLISH, format, minLevel );
    		limitExceededLabel.setText(text);
    		limitExceededOverlay.setVisibility(View.VISIBLE);
    	}
    	
    	// Still returns true when the overlay is absent, so the caller blocks the grid even if
    	// nothing is shown.
    	return true;
    }
    
    /**
     * Each check uses strictly greater, so a requirement equal to the user's amount passes. The
     * first failing check shows one dialog and returns. For example, cost 500 against cash 300
     * shows the insufficient-cash dialog for that item and goes no further.
     */
    public void itemSelected(int itemId, boolean flag) {
    	
    	ItemBase i = ItemBase.loadById(itemId);
    	UserInfo userInfo = GameContext.instance().userInfo;
    	
    	if (i.minGroupSize > userInfo.groupSize) {
    		 DialogManager.instance().showDialog(this, "dialogInsufficientNeighbors");
    		 return;
    	}
    	
    	if (i.cost > userInfo.cash) {
   		 	DialogManager.instance().showInsufficientCashDialog(this, itemId);
   		 	return;
        }
    	
    	if (i.favorCost > userInfo.favorAmount) {
    		 DialogManager.instance().showDialog(this, "dialogInsufficientFP");
    		 return;
   	    }
    	
    	// The current item is set before the mode switch, so the game activity already knows which
    	// item to place or plant.
    	CallCenter.getGameActivity().setCurrentItemId(itemId);
    	
    	if (i.category == Item.ITEM_CATEGORY_DISH) {
            getResources().getString(R.string.contract_tap_idle_factory);
        }
    	
    	// Opened from the action menu, the item is placed on land and the placement hint is shown
    	// outside the tutorial; otherwise plant mode is entered.
    	if (fromActionMenu) {
            CallCenter.getGameActivity().setMarketMode();
            if ( ! TutorialParser.instance().isUserInTutorial()) {
               CallCenter.getGameActivity().showInfoMessage("Tap on empty land to place", 0, 3);
            }

        } else {
            CallCenter.getGameActivity().setPlantMode();
        }
    	
        // While the tutorial runs, it is told which item was chosen so it can advance.
        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().marketSelectedItem(itemId);
        }
        
        // The game activity is told the market closed before the screen closes itself.
        CallCenter.getGameActivity().marketViewDidClose();
      
       forceClose();
       // Reset after closing, so the next opening defaults to market placement unless something
       // sets it to false.
       fromActionMenu = true;
        
    	
    }
    
  public void refresh() {
    // Does nothing until the views exist, since every field below is a view reference.
    if (! viewIsReady)
        return;

    if (tutorialSlot1Unlocked != null)
        tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
    if (tutorialSlot3Unlocked != null)
        tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
    if (tutorialSlotContractUnlocked != null)
        tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);
    if (tutorialOverlay != null)
        tutorialOverlay.setVisibility(View.INVISIBLE);
    if (tutorialTopLevelView != null)
        tutorialTopLevelView.setVisibility(View.INVISIBLE);

    
    UserInfo userInfo = GameContext.instance().userInfo;
    if (cashLabel != null && userInfo != null) 
        cashLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
    if (favorCashLabel != null && userInfo != null) 
    {
    	favorCashLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
    }

    // The arrow and tutorial view are hidden, and scrolling is enabled, only when neither
    // single-item mode nor the tutorial is active; otherwise they keep their current state.
    if (! TutorialParser.instance().isMarketInSingleItemMode() && ! TutorialParser.instance().isUserInTutorial()) {
        if (tutorialArrow != null)
            tutorialArrow.setVisibility(View.INVISIBLE);
        if (tutorialView != null)
            tutorialView.setVisibility(View.INVISIBLE);
        if (scrollView != null)
            scrollView.setEnabled(true);
    }

    refreshForCategory(currentCategory, currentSubcategory);
    
  }
   
    /**
     * The direction is decided before currentSubcategory is overwritten. For example, moving from
     * 1 to 3 slides up, from 3 to 1 slides down, and an equal value gives 0, no animation.
     */
    public void refreshForCategoryHelper(int category, int subcategory) 
    { 
        int transitionAnimation = 0;
        if (subcategory > currentSubcategory)
            transitionAnimation = R.anim.slide_up;
        else if (subcategory < currentSubcategory)
            transitionAnimation = R.anim.slide_down_in;
      
        currentCategory = category;
        currentSubcategory = subcategory;
       

        CategorySlot cslot = CategorySlot.loadById(category);
        setTitleImage(titleImageView, cslot);
        
        // Clearing first matters because populateCurrentItemList appends to the list.
        currentItemList.clear();
        populateCurrentItemList(category, subcategory);
        
        setupCategories(category);
              
		// Hidden up front so that only the stove check below can make it visible again.
		if(limitExceededOverlay != null)
			limitExceededOverlay.setVisibility(View.INVISIBLE);
		
        // At the factory limit the method returns before setAdapter, so the grid is not rebuilt
        // and the overlay stays in front.
        if (category == Item.ITEM_CATEGORY_STOVE)
        {
        	if(factoryLimitExceeded())
        		return;
        }
        
        if (scrollView != null)
            scrollView.setAdapter(this, currentPage, transitionAnimation);
    }
    
}
