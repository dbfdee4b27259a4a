/*
 * Lists contract items for a factory cell in a market-style screen and starts a contract when one
 * is picked. A caller hands the cell over through setFactoryCell, which resets the page when the
 * new cell's item differs in category or subcategory. populateCurrentItemList fills
 * currentItemList with matching contract items sorted by displayOrder. itemSelected checks the
 * purchase, handles any contract already on a factory cell, queues a start-contract action and
 * closes the screen. onPause stores subcategory and page together with the cell's item id, and
 * onCreate puts them back only when the same item is shown again.
 */
package com.belratix.dolphin.activity;

import android.content.res.Resources;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FactoryItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ProductionActivityBase extends MarketActivity {

    /**
     * Board cell the chosen contract is started on; when null, itemSelected queues no action but
     * still closes the screen.
     */
    public Cell factoryCell;

    /**
     * Snapshot written in onPause and read in onCreate, which restores it only when
     * cachedApplianceId equals the current cell's item id; 0 there means nothing to restore.
     */
    public int cachedSubCategory;
    public int cachedPage;
    public int cachedApplianceId;

    @Override
    protected Class<? extends View> getDefaultItemViewClass() {
        return FactoryItemView.class;
    }

    /**
     * Grid metrics read by the market base class when laying out item views.
     */
    @Override
    public float getHorizontalSpacing() {
        return 4.0f;
    }

    @Override
    public float getContentPaddingLeft() {
        return 2.0f;
    }

    @Override
    public float getItemWidth() {
        return 133.0f;
    }

    public int getLayout() {
        return R.layout.production_activity;
    }

    /**
     * Opens the market at the cash-store items, only from level 3 and outside the tutorial;
     * otherwise the tap does nothing. The category, subcategory, scroll flag and back-page values
     * are staged in CallCenter under MarketActivity before the jump, so the market finds them on
     * arrival and can return here with the flip animations.
     */
    @Override
    public void goToCashStore(View sender) {
        if(GameContext.instance().userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial()) {
            AppGameConstants gameConstants = GameContext.instance().appConstants;
            int cashCategory = gameConstants.cashStoreCategory;

            // A cash-store category of 0 is treated as none set, so no jump happens.
            if(0 == cashCategory) {
                return;
            }

            int cashItemSubcategory = gameConstants.cashStoreSubcategory;

            CallCenter.set("MarketActivity", "currentCategory", cashCategory);
            CallCenter.set("MarketActivity", "currentSubcategory", cashItemSubcategory);
            CallCenter.set("MarketActivity", "requestScrollToCashItems", true);

            int onBackEnterAnimation = R.anim.flip_show;
            int onBackExitAnimation = R.anim.flip_hide;

            CallCenter.set("MarketActivity", "onBackEnterAnimation", onBackEnterAnimation);
            CallCenter.set("MarketActivity", "onBackExitAnimation", onBackExitAnimation);
            CallCenter.set("MarketActivity", "onBackPageName",      "ProductionActivity");

            RootAppBase.jumpToPage("MarketActivity", onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound);
        }
    }

    public void itemSelected(int itemId, boolean addToCart) {
        ItemBase item = ItemBase.loadById(itemId);

        if (!this.checkIfUserCanBuyItem(item, 1, true)) {
            return;
        }

        // On a cell that already holds a factory item, picking its current secondaryItemId is
        // refused with a dialog, or in the tutorial closes the market as if nothing was chosen;
        // any other pick cancels the cell's contract through BoardManager before the new one is
        // queued.
        if((null != this.factoryCell) && this.factoryCell.getItem().isFactory()) {
            Cell cell = factoryCell;

            if(cell.secondaryItemId == item.id) {
                if(TutorialParser.instance().isUserInTutorial()) {
                    TutorialParser.instance().marketClosedNoSelection();

                    forceClose();
                } else {
                    Resources resources = getResources();

                    MessageDialogView channelLockedDialog = MessageDialogView.getView(this, "header_failure.png", resources.getString(R.string.error_cancel_contract_identical), null, null, null);
                    channelLockedDialog.show();
                }
                return;
            }

            BoardManager.instance().cancelContract(cell);
        }

        if(null != this.factoryCell) {
            // The action carries the cell's point and the item id and runs later from ActionQueue;
            // only during the tutorial is its sound played right away.
            ActionWrapper actionWrapper = new ActionWrapper(GameMode.GameActionStartContract, this.factoryCell.getPoint(), item.id);
            ActionQueue.instance().enqueueWrapper(actionWrapper);

            if (TutorialParser.instance().isUserInTutorial()) {
                ActionTransitionsBase.playActionSound(actionWrapper);
            }
        }

        // updateViewsForSelectedItemId is empty in this class, so this call has an effect only
        // where a subclass overrides it.
        this.updateViewsForSelectedItemId(item.id);
        this.forceClose();

        this.fromActionMenu = true;

        // The tutorial is told about the pick after the screen has been closed.
        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().marketSelectedItem(itemId);
        }
    }

    /**
     * Appends to currentItemList every item that is not loot, not virtual, is a contract and has
     * the given category, with subcategory 0 matching any subcategory; e.g. category 2 with
     * subcategory 0 keeps contracts from 2/1 and 2/3. isItemVisible decides last.
     */
    @Override
    public void populateCurrentItemList(int category, int subcategory) {
        for (Item item : GameContext.instance().items.values()) {
            if(0 != (item.flags & ItemBase.ITEM_FLAG_LOOT)) {
                continue;
            }

            if (item.isVirtual()) {
                continue;
            }

            if (item.isContract() && item.category == category && (item.subcategory == subcategory || subcategory == 0)) {
                if (this.isItemVisible(item)) {
                    this.currentItemList.add(item);
                }
            }
        }

        // Sorts ascending by displayOrder, so orders 5, 1, 3 become 1, 3, 5; Collections.sort is
        // stable, so entries that compare equal, including anything not an Item, keep their
        // insertion order.
        Collections.sort(this.currentItemList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof Item && rhs instanceof Item) {
                    Item li = (Item)lhs;
                    Item ri = (Item)rhs;

                    if (li.displayOrder == ri.displayOrder) {
                        return 0;
                    }
                    else if (li.displayOrder < ri.displayOrder) {
                        return -1;
                    }
                    else {
                        return 1;
                    }
                }
                return 0;
            }
        });
    }

    @Override
    protected void onPause() {
        this.cachedSubCategory = this.currentSubcategory;
        this.cachedPage = this.currentPage;
        // 0 is stored when there is no cell or the cell has no item, and onCreate then restores
        // nothing.
        this.cachedApplianceId = ((null != this.factoryCell) && (null != this.factoryCell.getItem())) ? this.factoryCell.getItem().id : 0;
        super.onPause();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Page and subcategory are restored only for the same appliance, so opening the screen for
        // a different item keeps the values the base class set.
        if (0 != this.cachedApplianceId && null != this.factoryCell && null != this.factoryCell.getItem() &&
            this.factoryCell.getItem().id == this.cachedApplianceId) {
            this.currentSubcategory = this.cachedSubCategory;
            this.currentPage = this.cachedPage;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Request start interstitial ad
        AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT.getValue());
    }

    /**
     * Passing the same cell changes nothing. Otherwise the page goes back to 0 unless both the old
     * and new cell have items of the same category and subcategory; e.g. switching between two
     * appliances in 3/1 keeps the page, while switching to or from a null cell resets it.
     */
    public void setFactoryCell(Cell cell) {
        if (this.factoryCell != cell) {
            if ((null != this.factoryCell) && (null != cell)) {
                ItemBase i1 = this.factoryCell.getItem();
                ItemBase i2 = cell.getItem();

                if ((null == i1) || (null == i2) || i1.category != i2.category || i1.subcategory != i2.subcategory) {
                    this.currentPage = 0;
                }
            }
            else {
                this.currentPage = 0;
            }
            this.factoryCell = cell;
        }
    }

    @Override
    public void updateViewsForSelectedItemId(int itemId) {}

    /**
     * Subcategory buttons are filled only when GameContext.contractCategories has at least two
     * entries; each entry is an Integer used as the button tag and in the image name, e.g.
     * category 4 with entry 2 gives category4-2_button.png. Entries past
     * numberOfSubcategoryButtons are dropped.
     */
    @Override
    public void setupCategories(int category) {
        this.resetSubcategoryButtons();

        ArrayList contractCategories = GameContext.instance().contractCategories;
        if ((null != contractCategories) && (contractCategories.size() >= 2)) {
            int index = 0;
            for(Object ego : contractCategories) {
                if (index < numberOfSubcategoryButtons) {
                    int subCat = (Integer)ego;

                    // Locale.ENGLISH keeps the digits in the file name ASCII whatever the device
                    // locale is.
                    String imageName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subCat);

                    S8ImageButton button = subcategoryButtons[index++];
                    button.setTag(subCat);
                    button.setEnabled(true);
                    ImageUtilExtensions.setImageButtonToFileName(button, imageName);
                }
                else {
                    break;
                }
            }
        }
    }
}
