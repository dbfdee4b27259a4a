/*
 * A market screen variant that lists gift items instead of items for sale. A refresh pulls the
 * gift item map from GameContext. populateCurrentItemList then sorts its entries by displayOrder
 * and keeps the non-virtual items of the chosen category. Picking an item stores the recipient,
 * the item id and the close-page settings in CallCenter, then opens the recipient screen. Up to
 * four category buttons are filled from GameContext's gift category list.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.GiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftActivityBase extends MarketActivity {
    /**
     * Forwarded as accountId to the recipient screen, where the matching neighbor can be
     * pre-selected.
     */
    public int recipientAccountId;
    /**
     * Emptied on every refreshForCategory, so each refresh starts with no recipients.
     */
    protected HashSet<Object> selectedRecipients = new HashSet<Object>(1);
    public int selectedItemId;
    /**
     * Keyed by item id as a string. populateCurrentItemList parses each key to an Integer to look
     * up the full item.
     */
    public HashMap<String, GiftItem> giftItems;

    public void fetchGiftItems() {
        giftItems = GameContext.instance().giftItems;
    }

    @Override
    public Class<? extends View> getItemViewClass(Object item) {
        return GiftItemView.class;
    }

    @Override
    public int getLayout() {
        return R.layout.gift_activity;
    }

    @Override
    public void goBack(View v) {
        // A null or empty close-page name closes the screen. The profile and social screens are
        // told which section to open before the jump.
        if (onClosePageName != null && onClosePageName.length() > 0) {
            if (onClosePageName.equals("ProfileActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "newsfeed");
            } else if (onClosePageName.equals("SocialActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "neighborList");
            }
            Intent i = CallCenter.getActivityIntent(this,
                    onClosePageName);

            transitToActivity(i, onCloseEnterAnimation, onCloseExitAnimation,
                    AppBase.menuSlideInSound);
        } else {
            forceClose();
        }
    }

    @Override
    public void itemSelected(int index, boolean isNoob) {
        // The index argument is stored as the item id and forwarded under the "itemId" key.
        selectedItemId = index;

        // These keys match the public fields of GiftRecipientActivity, and they are all set before
        // its intent is built.
        CallCenter.set("GiftRecipientActivity", "accountId", recipientAccountId);
        CallCenter.set("GiftRecipientActivity", "itemId", selectedItemId);
        CallCenter.set("GiftRecipientActivity", "onClosePageName", onClosePageName);
        CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
        CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);

        Intent i = CallCenter.getActivityIntent(this, "GiftRecipientActivity");
        transitToActivity(i, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    @Override
    public void populateCurrentItemList(int category, int subcategory) {
        // The HashMap has no order, so its entries are copied into an array to be sorted.
        Set<Map.Entry<String, GiftItem>> entrySet = giftItems.entrySet();
        int listSize = entrySet.size();
        @SuppressWarnings("unchecked")
        Map.Entry<String, GiftItem>[] array = new Map.Entry[listSize];
        entrySet.toArray(array);
        // Sorts by ascending displayOrder, so orders 5, 2, 9 come out as 2, 5, 9. Arrays.sort on
        // objects is stable, so entries with equal orders keep the map's iteration order.
        Arrays.sort(array, new Comparator<Map.Entry<String, GiftItem>>() {
            @Override
            public int compare(Map.Entry<String, GiftItem> object1, Map.Entry<String, GiftItem> object2) {
                GiftItem item1 = object1.getValue();
                GiftItem item2 = object2.getValue();
                int order1 = item1.displayOrder;
                int order2 = item2.displayOrder;
                if (order1 == order2) {
                    return 0;
                } else if (order1 < order2) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        for (int i = 0; i < listSize; i++) {
            Map.Entry<String, GiftItem> entry = array[i];
            // The key is parsed with Integer.valueOf, and a non-numeric key throws
            // NumberFormatException. A gift with no matching entry in the item table is skipped.
            ItemBase item = (Item) GameContext.instance().items.get(Integer.valueOf(entry.getKey()));
            if (item == null) {
                continue;
            }
            // Category 0 means all categories. Virtual items are always left out.
            if ((category == 0 || item.category == category)
                    && !item.isVirtual()) {
                // Items are appended, and this method does not clear currentItemList itself.
                currentItemList.add(item);
            }
        }
    }

    @Override
    public void refreshForCategory(int categoryValue, int subcategoryValue) {
        // The gift map must be fetched before the helper builds the list from it.
        fetchGiftItems();
        refreshForCategoryHelper(categoryValue, subcategoryValue);

        // The null guard recreates the set so the clear below cannot fail.
        if (selectedRecipients == null) {
            selectedRecipients = new HashSet<Object>(1);
        }
        selectedRecipients.clear();
    }

    @Override
    public void setTitleImage(S8ImageView titleImage, CategorySlot category) {
        if (titleImage == null)
            return;

        // Set the title image
        titleImage.setImageResource(R.drawable.header_pickagift);
    }

    @Override
    public void setupCategories(int categoryValue) {
        ArrayList<Object> categories = GameContext.instance().giftCategories;

        // Button i shows the category at list index i-1. Indexes past the list end give 0: with
        // only two categories, buttons 3 and 4 are disabled and hidden.
        for (int i = 1; i <= 4; i++) {
            int catValue = 0;

            if (categories != null && (i - 1) < categories.size()) {
                // Going through String.valueOf lets both numeric and string entries parse. A
                // non-numeric entry throws NumberFormatException.
                catValue = Integer.valueOf(String.valueOf(categories
                        .get(i - 1)));
            }

            S8ImageButton button = null;
            if (i == 1) {
                button = subcategory1Button;
            } else if (i == 2) {
                button = subcategory2Button;
            } else if (i == 3) {
                button = subcategory3Button;
            } else if (i == 4) {
                button = subcategory4Button;
            }

            // A missing button ends the loop, so the buttons after it are left untouched.
            if (button == null) {
                break;
            }

            if (catValue != 0) {
                // A category value of 7 gives "category7_button.png", and the tag holds 7 for the
                // click handler.
                String imageFileName = "category" + catValue + "_button.png";
                button.setTag(new Integer(catValue));
                button.setEnabled(true);
                ImageUtilExtensions.setImageButtonToFileName(button, imageFileName);
            } else {
                button.setEnabled(false);
                button.setVisibility(View.INVISIBLE);
            }
        }
    }
}
