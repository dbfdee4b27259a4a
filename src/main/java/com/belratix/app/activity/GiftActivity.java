/*
 * Adapts the shared gift screen so it lists gift items and shows gift subcategory buttons.
 * populateCurrentItemList sorts the entries of giftItems by displayOrder, resolves each key to an
 * Item from GameContext and filters by subcategory. setupCategories maps the first four
 * GameContext giftCategories entries onto four buttons, then highlights the button whose tag
 * equals currentSubcategory. refresh pins the category to 10 and clamps a negative subcategory
 * before handing over to the base refresh.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.activity.GiftActivityBase;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FoodGiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class GiftActivity extends GiftActivityBase {
	
	/**
	 * This getter and the three after it return fixed layout numbers for the gift grid: top
	 * padding 2, item width 133, horizontal spacing 4 and left padding 3.
	 */
	public float getContentPaddingTop() {
		return 2;
	}
	
	public float getItemWidth() {
		return 133;
	}

	public float getHorizontalSpacing() {
		return 4;
	}

    public float getContentPaddingLeft() {
        return 3;
    }
    
    @Override
    public Class<? extends View> getItemViewClass(Object obj) {
        // The argument is ignored, so every gift entry is rendered with the same food item view
        // class.
        return FoodGiftItemView.class;
    }
    
    public void populateCurrentItemList(int category, int subcategory) {
        // Only appends to currentItemList and never clears it, so a caller must clear the list
        // first or entries from an earlier call remain.
        Collection set = giftItems.entrySet();
        int count = set.size();
        Map.Entry<String, GiftItem> entries[] = new Map.Entry[count];
        set.toArray(entries);
        // Sorts ascending by displayOrder; for example orders 3, 1, 2 come out as 1, 2, 3.
        // Arrays.sort on objects is stable, so equal orders keep the map's iteration order.
        Arrays.sort(entries, new Comparator<Map.Entry<String, GiftItem>>() {
                @Override
                public int compare(Map.Entry<String, GiftItem> lhs, Map.Entry<String, GiftItem> rhs) {
                     int l = lhs.getValue().displayOrder;
                     int r = rhs.getValue().displayOrder;
                    // A three-way comparison rather than l - r, which could overflow for display
                    // orders far apart in sign.
                    return l == r ? 0 : l < r ? -1 : 1;
                }
            });
        
        for (int i = 0; i < count; i++) {
            Map.Entry<String, GiftItem> entry = entries[i];
            // Each map key must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException; keys with no matching Item in GameContext are skipped by the
            // check below.
            Item item = GameContext.instance().items.get(Integer.valueOf((entry.getKey())));
            
           // Subcategory 0 means no filter; for example subcategory 5 keeps only items whose
           // subcategory field is 5.
           if (item != null && (subcategory == 0 || item.subcategory == subcategory)) {
               currentItemList.add(item);
           }
        }
    }

    
    /**
     * Slots 1 to 4 take giftCategories entries 0 to 3; a slot past the end of the list gets
     * subcategory 0, which disables its button and clears the image.
     */
    public void setupCategories(int category) {
        ArrayList categories = GameContext.instance().giftCategories;
        for (int i = 1; i <= 4; i++) {
            int subcategory = 0;
            int subindex = i - 1;
            if (subindex < categories.size()) {
                // Entries go through toString and parseInt, so Integer values and numeric strings
                // both work.
                subcategory = Integer.parseInt(categories.get(subindex).toString());
            }
            String fileName;
            // For category 10 and subcategory 7 this gives "category10-7_button.png";
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategory);
            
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
            
            if (button != null) 
            {
            	if (subcategory != 0)
            	{
            		// The tag holds the subcategory id that the highlight loop below compares with
            		// currentSubcategory.
            		button.setTag(new Integer(subcategory));
            		button.setEnabled(true);
					ImageUtilExtensions.setImageButtonToFileName(button, fileName);
					// mutate gives this button its own drawable state, so later changes such as
					// alpha do not spread to other views sharing the same cached drawable.
					if (button.getDrawable() != null)
            			button.getDrawable().mutate();
            	}
            	else
            	{
            		button.setEnabled(false);
					button.setImageDrawable(null);
            	}
            }
        }
        
        // highlight the currently selected button
        ImageButton  buttons[] = { subcategoryAllButton, subcategory1Button, subcategory2Button,
            subcategory3Button, subcategory4Button };
        // Each non-null button must already carry a tag that parses as an int; the "all" button is
        // never tagged here. The selected button is opaque on a coloured background, the others
        // are transparent at alpha 128 of 255.
        if (RootAppBase.BAKERY_STORY()) {
        	for (int i = 0; i < 5; i++) {
	            View v = (View) buttons[i];
	            if (v != null) {
	                if (Integer.parseInt(v.getTag().toString()) == currentSubcategory) {
	                    buttons[i].setBackgroundColor(Color.argb(255, 255, 186, 176));
	                    buttons[i].setAlpha(255);
	                } else {
	                    buttons[i].setBackgroundColor(Color.TRANSPARENT);
	                    buttons[i].setAlpha(128);
	                }
	            }
        	}
        }
        else {
        	for (int i = 0; i < 5; i++) {
	            View v = (View) buttons[i];
	            if (v != null) {
	                if (Integer.parseInt(v.getTag().toString()) == currentSubcategory) {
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
    
    public void refresh() {
        // The gift screen always uses category 10; a negative subcategory is reset to 0, the
        // unfiltered list, before the base refresh runs.
        currentCategory = 10;
        if (currentSubcategory < 0)
            currentSubcategory = 0;
        
        super.refresh();
    }
}
