/*
 * Adapts the shared production screen so it offers only the dishes the selected factory can make.
 * Items come from the base list, then any that need a different factory subcategory are removed.
 * Subcategory buttons take images named from the factory's subcategory, and buttons whose image is
 * missing are disabled. Each item view is chosen as locked, mastery or default from the user's
 * level. refresh pins the category to dishes, keeps the scroll page across the rebuild and locks
 * scrolling and arrows during the tutorial.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.ProductionActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.FactoryMasteryItemView;
import com.belratix.dolphin.view.MarketLockedItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ProductionActivity extends ProductionActivityBase {
	
	/**
	 * This getter and the four after it return fixed layout numbers: top padding 2, item width
	 * 133, right padding 0, horizontal spacing 4 and left padding 3.
	 */
	public float getContentPaddingTop() {
		return 2;
	}
	
	public float getItemWidth() {
		return 133;
	}

    public float getContentPaddingRight() {
        return 0;
    }
    
	public float getHorizontalSpacing() {
		return 4;
	}
    
    public float getContentPaddingLeft() {
        return 3;
    }
    
    public void dismissed() {
        // The selected board cell is cleared before the base dismissal runs.
        GameController.instance().setSelectedCell(null);
        super.dismissed(null);
    }
    
    public void setTitleImage(S8ImageView imageView, CategorySlot cslot) {
        // no title image for the production view
    }
    
    @Override
    public Class<? extends View> getItemViewClass(Object obj) {
    	// The argument must be an Item, or the cast throws. The locked check comes first: with
    	// minLevel 12, user level 8 and not unlocked, the locked view wins even for an item that
    	// has mastery.
    	Item item = (Item) obj;
        UserInfo userInfo = GameContext.instance().userInfo;
        
        if (item.minLevel > userInfo.getLevel() && !item.isUnlocked()) {
            return MarketLockedItemView.class;
        }
        
        // Mastery views appear only once the user reaches the configured minimum level and the
        // item has mastery; otherwise the base default view class is used.
        if (userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
            return FactoryMasteryItemView.class;
        }
        return getDefaultItemViewClass();	
    }
    
    @Override
    public void goToCashStore(View view) {
        // The cash store stays closed below level 3, during the tutorial, or when
        // cashStoreCategory is 0. Otherwise a new view is built, refreshed and then shown.
        if (GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial())
            return;

        if ((GameContext.instance().appConstants.cashStoreCategory == 0))
            return;

        CashStoreView productionView = new CashStoreView(this);
        productionView.refresh();
        productionView.show();
    }
    
    ///////////////////////////////////////////////////
    
    public void onBackPressed() {
        // if there is an overlay, give it a chance to handle the back key
        if (ViewUtil.handleBackPressed())
            return;
        
        // handle like an OK button instead
        dismissed(null);
    }
    
    public void populateCurrentItemList(int category, int subcategory) {
        super.populateCurrentItemList(category, subcategory);
        // factoryCell must be set and hold an item, since its subcategory drives the filter below.
        Item factoryItem = factoryCell.getItem();
        
        Iterator iter = currentItemList.iterator();
        // Items with requirementItemId 0 are kept for every factory; others stay only when it
        // equals the factory's subcategory. With factory subcategory 2, requirements 0 and 2 stay
        // and 5 is removed. Iterator.remove avoids a ConcurrentModificationException.
        while (iter.hasNext()) {
            Item movingItem = (Item)iter.next();
            if (movingItem.requirementItemId != 0 && movingItem.requirementItemId != factoryItem.subcategory) {
                iter.remove();
            }
        }
        
        // Unlike the gift screen there is no null check here, so all five buttons must exist and
        // carry numeric tags.
        ImageButton  buttons[] = { subcategoryAllButton, subcategory1Button, subcategory2Button,
            subcategory3Button, subcategory4Button };
        if (RootAppBase.BAKERY_STORY()) {
        	for (int i = 0; i < 5; i++) {
        		if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
	                buttons[i].setBackgroundColor(Color.argb(255, 255, 186, 176));
	                buttons[i].setAlpha(255);
	            } else {
	                buttons[i].setBackgroundColor(Color.TRANSPARENT);
	                buttons[i].setAlpha(128);
	            }
        	}
        } else {
        	for (int i = 0; i < 5; i++) {
        		if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
	                buttons[i].setBackgroundColor(Color.WHITE);
	                buttons[i].setAlpha(255);
	            } else {
	                buttons[i].setBackgroundColor(Color.TRANSPARENT);
	                buttons[i].setAlpha(128);
	            }		
        	}            
            
        }
    }
    
    public void refresh() {
        currentCategory = Item.ITEM_CATEGORY_DISH;
        // remember the current page to restore it after the refresh
        int page = pageControl.getCurrentPage();
        
        // A negative subcategory is reset to 0, and the saved page to the first page as well,
        // since the old page belonged to a different list.
        if (currentSubcategory < 0) {
            currentSubcategory = 0;
            page = 0;
        }
        
        super.refresh();        
        
        // show the cookbook overlay when the tutorial asks for it
        tutorialView = (View) findViewById(R.id.tutorial_cookbook_overlay);
        if (tutorialView != null)
            tutorialView.setVisibility(TutorialParser.instance().shouldShowMarketOverlayForCategoryId(currentCategory) ?
                                           View.VISIBLE : View.INVISIBLE);
        
        // The page saved before the base refresh is restored after it.
        scrollView.scrollToPage(page, false);

        // During the tutorial the scroll view and both arrows are disabled, so the user stays on
        // the page the tutorial expects.
        scrollView.setEnabled(! TutorialParser.instance().isUserInTutorial());

        leftScrollArrow.setEnabled(! TutorialParser.instance().isUserInTutorial());
        rightScrollArrow.setEnabled(! TutorialParser.instance().isUserInTutorial());
    }
    
    /**
     * Uses contractCategories rather than gift categories. For a factory the image number is
     * factory subcategory times 10 plus the slot's subcategory; factory subcategory 3 with
     * subcategory 2 gives "category<category>-32_button.png".
     */
    public void setupCategories(int category) {
        ArrayList categories = GameContext.instance().contractCategories;
        for (int i = 1; i <= 4; i++) {
            int subcategory = 0;
            int subindex = i - 1;
            if (subindex < categories.size()) {
                subcategory = Integer.parseInt(categories.get(subindex).toString());
            }
            String fileName;
            // Read on every pass; factoryCell must hold an item, or the call below fails.
            Item productionFactory = factoryCell.getItem();
            if (productionFactory.isFactory()) {
                fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, (productionFactory.subcategory * 10) + subcategory);
            } else {
                fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategory);                
            }
            S8ImageButton button = null;
            if (i == 1) {
				button = subcategory1Button;
			}
			else if (i == 2) {
					button = subcategory2Button;
			}
			else if (i == 3) {
					button = subcategory3Button;
			}
			else if (i == 4) {
					button = subcategory4Button;
			}
            
            if (subcategory != 0)
            {
            	button.setTag(new Integer(subcategory));
            	button.setEnabled(true);
				ImageUtilExtensions.setImageButtonToFileName(button, fileName);
           		// A null drawable means no image was found for this file name; the button is then
           		// disabled.
           		if (button.getDrawable() != null) {
    				button.getDrawable().mutate();        		
    			}
           		else {
       				button.setEnabled(false);
           			// no button image for this subcategory, fall back to the "all" subcategory
           			if (subcategory == currentSubcategory) {
           				currentSubcategory = 0;
           				populateCurrentItemList(currentCategory, currentSubcategory);
           			}				
           		}
            
            }
            else
            {
            	button.setEnabled(false);
				button.setImageDrawable(null);
            }
        }
        
        // highlight the currently selected button
        ImageButton  buttons[] = { subcategoryAllButton, subcategory1Button, subcategory2Button,
            subcategory3Button, subcategory4Button };
	   // Only this branch also changes clickability during the tutorial; the other branch changes
	   // highlighting alone.
	   if (RootAppBase.BAKERY_STORY()) {
		   for (int i = 0; i < 5; i++) {
	            if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
	                buttons[i].setBackgroundColor(Color.argb(255, 255, 186, 176));
	                buttons[i].setAlpha(255);
	            } else {
	                buttons[i].setBackgroundColor(Color.TRANSPARENT);
	                buttons[i].setAlpha(128);
	            }
       		// During the tutorial each button with an Integer tag is clickable only if the
       		// tutorial allows that category. Outside the tutorial, clickability is left as it was.
       		if (TutorialParser.instance().isUserInTutorial() && buttons[i].getTag() != null && buttons[i].getTag() instanceof Integer) {
				if (TutorialParser.instance().categoryAllowed((Integer)buttons[i].getTag())) {
					buttons[i].setClickable(true);
				}
				else {
					buttons[i].setClickable(false);
				}
			}
       		}
		   }
	   else {	
       for (int i = 0; i < 5; i++) {
            if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
                buttons[i].setBackgroundColor(Color.WHITE);
                buttons[i].setAlpha(255);
            } else {
                buttons[i].setBackgroundColor(Color.TRANSPARENT);
                buttons[i].setAlpha(128);
            }
       	}
      }
	}
}
